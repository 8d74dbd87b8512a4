/*
 * Declares the rewarded video operations that the rewarded video listener forwards to.
 */
package com.qx.wuji.games.action.ad;

import com.cocos.game.CocosGameHandle;

public interface RewardedVideoAd {
    public void load(CocosGameHandle.GameRewardedVideoAdHandle handle, String adUnitId);
    public void show();
}
