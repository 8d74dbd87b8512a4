/*
 * Adapts the game handle's banner ad callbacks to the app's BannerAd, which is fetched from
 * AppPathManager on every call. Only load passes the handle and the ad unit, position and size
 * along. Show, hide and destroy drop the handle because BannerAd's versions take no arguments.
 */
package com.qx.wuji.games.action.ad;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.runtime.AppPathManager;

public class BannerAdListener implements CocosGameHandle.GameBannerAdListener {
    @Override
    public void load(CocosGameHandle.GameBannerAdHandle handle, String adUnitId, int x, int y, int width, int height) {
        AppPathManager.getBannerAd().load(handle, adUnitId, x, y, width, height);
    }

    @Override
    public void show(CocosGameHandle.GameBannerAdHandle handle) {
        AppPathManager.getBannerAd().show();
    }

    @Override
    public void hide(CocosGameHandle.GameBannerAdHandle handle) {
        AppPathManager.getBannerAd().hide();
    }

    @Override
    public void destroy(CocosGameHandle.GameBannerAdHandle handle) {
        AppPathManager.getBannerAd().destroy();
    }
}
