/*
 * Keeps one rewarded-video ad. The first load creates it, and that creation also requests an ad.
 * Later loads only request again, so the new handle and adId passed to them are ignored.
 */
package com.qx.wuji.ad.gameads.provider;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.games.action.ad.RewardedVideoAd;

public class RewardedVideoController implements RewardedVideoAd {

    private com.qx.wuji.ad.gameads.RewardedVideoAd  rewardAd;

    @Override
    public void load(CocosGameHandle.GameRewardedVideoAdHandle handle, String adId) {
        if (rewardAd != null) {
            rewardAd.loadAd();
        } else {
            rewardAd = new com.qx.wuji.ad.gameads.RewardedVideoAd(handle, adId);
        }
    }

    @Override
    public void show() {
        if (rewardAd != null) {
            rewardAd.showAd();
        }
    }
}
