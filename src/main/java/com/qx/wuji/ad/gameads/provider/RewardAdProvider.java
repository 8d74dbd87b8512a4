/*
 * Lazily creates one shared RewardedVideoController using double-checked locking; because the
 * field is volatile, other threads see the fully built instance once it is assigned.
 */
package com.qx.wuji.ad.gameads.provider;

import com.qx.wuji.games.action.ad.RewardedVideoAd;

public class RewardAdProvider {
    public static volatile RewardedVideoAd instance;
    private RewardAdProvider() {}
    public static RewardedVideoAd getInstance() {
        if (instance == null) {
            synchronized(RewardAdProvider.class) {
                if (instance == null) {
                    instance = new RewardedVideoController();
                }
            }
        }
        return instance;
    }

}
