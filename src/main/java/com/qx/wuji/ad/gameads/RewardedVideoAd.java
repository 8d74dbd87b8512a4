/*
 * Wraps an AdVideoController for a Cocos game and forwards its results to the game's
 * rewarded-video handle. The constructor fixes the ad id, attaches the listener and requests an ad
 * at once. loadAd and showAd pass through to the controller. Load errors also show a toast on the
 * UI thread before the handle is told of the failure with a numeric code from AdErrorCodes.
 */
package com.qx.wuji.ad.gameads;

import android.text.TextUtils;

import com.cocos.game.CocosGameHandle;
import com.pelrevan.ad.AdVideoController;
import com.pelrevan.ad.R;
import com.qx.wuji.ad.error.AdErrorCodes;
import com.qx.wuji.ad.listener.RewardedVideoListener;
import com.qx.wuji.apps.ads.webad.WebRewardAd;
import com.qx.wuji.apps.util.ImageLoader;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.res.widget.toast.ScreenUtils;

public class RewardedVideoAd implements WebRewardAd {

    private String adId = "wuji";
    private String appKey = "wuji";

    private AdVideoController rewardedLoader;
    private CocosGameHandle.GameRewardedVideoAdHandle gameHandle;

    /**
     * Construction already requests an ad, so a new instance starts loading at once; an empty adId
     * keeps "wuji", and appKey always stays "wuji".
     */
    public RewardedVideoAd(CocosGameHandle.GameRewardedVideoAdHandle handle, String adId) {
        this.gameHandle = handle;
        if (!TextUtils.isEmpty(adId)) {
            this.adId = adId;
        }
        this.rewardedLoader = new AdVideoController(appKey, this.adId);
        rewardedLoader.setCallback(listener);
        loadAd();
    }

    /**
     * Initialised before the constructor body runs, so setCallback receives this listener, not
     * null.
     */
    private RewardedVideoListener listener = new RewardedVideoListener() {
        @Override
        public void onLoadStart() {

        }

        @Override
        public void onLoadSuccess() {
            if (gameHandle != null) {
                gameHandle.onLoadSuccess();
            }
        }

        @Override
        public void onError(String error) {
            // The toast is posted to the UI thread; the game handle below is told on the calling
            // thread right away, without waiting for the toast.
            ImageLoader.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Error string 3010004 shows the wuji_rewardad_no_ad text; every other error
                    // shows wuji_rewardad_error.
                    if ("3010004".equals(error)) {
                        ScreenUtils.makeText(AppPathManager.getContext(), R.string.wuji_rewardad_no_ad).show();
                    } else {
                        ScreenUtils.makeText(AppPathManager.getContext(), R.string.wuji_rewardad_error).show();
                    }

                }
            });
            if (gameHandle != null) {
                gameHandle.onLoadFail(error, AdErrorCodes.getErrorCode(error));
            }
        }

        @Override
        public void onClose(final boolean isFinished) {

            if (gameHandle != null) {
                gameHandle.onClose(isFinished);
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

    public synchronized void loadAd() {
        if (rewardedLoader != null) {
            rewardedLoader.requestAd();
        }
    }

    public synchronized void showAd() {
        if (rewardedLoader != null) {
            rewardedLoader.showAd();
        }
    }
}
