/*
 * Keeps at most one game banner at a time behind the games BannerAd interface. Each load destroys
 * the previous banner before it creates a new one. show, hide and destroy act on the current
 * banner, or do nothing when there is none.
 */
package com.qx.wuji.ad.gameads.provider;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.games.action.ad.BannerAd;

public class BannerAdController implements BannerAd {

    private com.qx.wuji.ad.gameads.BannerAd bannerAd;

    @Override
    public void load(CocosGameHandle.GameBannerAdHandle handle, String adId, int marginY, int x, int width, int height) {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = new com.qx.wuji.ad.gameads.BannerAd(handle, adId, marginY, x, width, height);
    }

    @Override
    public void show() {
        if (bannerAd != null) {
            bannerAd.showBanner();
        }
    }

    @Override
    public void hide() {
        if (bannerAd != null) {
            bannerAd.hide();
        }
    }

    @Override
    public void destroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }
}
