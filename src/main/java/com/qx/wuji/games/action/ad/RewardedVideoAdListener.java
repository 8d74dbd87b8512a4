/*
 * Adapts the game handle's rewarded video callbacks to the app's RewardedVideoAd, fetched from
 * AppPathManager on each call. Load passes the handle and ad unit id, while show passes nothing.
 */
package com.qx.wuji.games.action.ad;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.runtime.AppPathManager;

public class RewardedVideoAdListener implements CocosGameHandle.GameRewardedVideoAdListener {
    @Override
    public void load(CocosGameHandle.GameRewardedVideoAdHandle handle, String adUnitId) {
        AppPathManager.getRewardedVideoAd().load(handle, adUnitId);
    }

    @Override
    public void show(CocosGameHandle.GameRewardedVideoAdHandle handle) {
        AppPathManager.getRewardedVideoAd().show();
    }
}
