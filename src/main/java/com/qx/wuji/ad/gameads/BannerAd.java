/*
 * Wraps a BannerAdCore for a Cocos game and forwards the core's load and show results to the
 * game's banner handle. The constructor sets the banner's size and position and creates the core
 * with this object as its lifecycle. showBanner, hide and destroy pass through to the core until
 * destroy drops it; after that they do nothing. Error strings go to the handle together with a
 * numeric code from AdErrorCodes.
 */
package com.qx.wuji.ad.gameads;

import android.text.TextUtils;

import com.cocos.game.CocosGameHandle;
import com.pelrevan.ad.BannerAdCore;
import com.pelrevan.ad.GameAd;
import com.qx.wuji.ad.banner.AdLoadListener;
import com.qx.wuji.ad.banner.BannerParams;
import com.qx.wuji.ad.error.AdErrorCodes;
import com.qx.wuji.apps.ads.webad.WebBannerAd;

public class BannerAd implements GameAd.AdLifecycle, WebBannerAd {
    public boolean destroyed;
    private BannerAdCore adLoader;
    public String mAdId = "wuji";
    private CocosGameHandle.GameBannerAdHandle gameHandle;

    /**
     * An empty or null adId keeps the default "wuji"; marginY becomes the banner's top offset and
     * x its left offset.
     */
    public BannerAd(CocosGameHandle.GameBannerAdHandle handle, String adId, int marginY, int x, int width, int height) {
        this.gameHandle = handle;
        BannerParams bannerParams = new BannerParams(width, height);
        bannerParams.top = marginY;
        bannerParams.left = x;
        if (!TextUtils.isEmpty(adId)) {
            this.mAdId = adId;
        }
        adLoader = new BannerAdCore(mAdId, bannerParams, this);
        // adCallback is already set here, because field initializers run before the constructor
        // body even though the field is declared below.
        adLoader.setListener(adCallback);
    }

    private AdLoadListener adCallback = new AdLoadListener() {
        @Override
        public void onLoadSuccess() {
            if (gameHandle != null) {
                gameHandle.onLoadSuccess();
            }
        }

        @Override
        public void onError(String error) {
            if (gameHandle != null) {
                gameHandle.onLoadFail(error, AdErrorCodes.getErrorCode(error));
            }
        }

        @Override
        public void onShowSuccess() {
            if (gameHandle != null) {
                gameHandle.onShowSuccess();
            }
        }

        @Override
        public void onShowFail(String error) {
            if (gameHandle != null) {
                gameHandle.onShowFail(error, AdErrorCodes.getErrorCode(error));
            }
        }

    };

    public void showBanner() {
        if (adLoader != null) {
            adLoader.show();
        }
    }

    @Override
    public void hide() {
        if (adLoader != null) {
            adLoader.hide();
        }
    }

    /**
     * Once the core is nulled, showBanner and hide become no-ops; destroyed is set even when the
     * core was already gone.
     */
    public void destroy() {
        this.destroyed = true;
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
    }

    @Override
    public void release() {
        destroy();
    }

}
