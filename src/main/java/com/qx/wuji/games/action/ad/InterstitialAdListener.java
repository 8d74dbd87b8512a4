/*
 * Implements the game handle's interstitial ad listener so the binder can register it. The
 * callbacks receive the handle and, for load, the ad unit id.
 */
package com.qx.wuji.games.action.ad;

import com.cocos.game.CocosGameHandle;

public class InterstitialAdListener implements CocosGameHandle.GameInterstitialAdListener {
    @Override
    public void load(CocosGameHandle.GameInterstitialAdHandle handle, String adUnitId) {

    }

    @Override
    public void show(CocosGameHandle.GameInterstitialAdHandle handle) {

    }

    @Override
    public void destroy(CocosGameHandle.GameInterstitialAdHandle handle) {

    }
}
