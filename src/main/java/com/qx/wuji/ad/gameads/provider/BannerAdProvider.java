/*
 * Lazily creates one shared BannerAdController using double-checked locking; because the field is
 * volatile, other threads see the fully built instance once it is assigned.
 */
package com.qx.wuji.ad.gameads.provider;

import com.qx.wuji.games.action.ad.BannerAd;

public class BannerAdProvider {
    public static volatile BannerAd instance;

    private BannerAdProvider() {
    }

    public static BannerAd getInstance() {
        if (instance == null) {
            synchronized (BannerAdProvider.class) {
                if (instance == null) {
                    instance = new BannerAdController();
                }
            }
        }
        return instance;
    }
}
