package com.qx.wuji.apps.ads;

import com.qx.wuji.apps.WujiAppActivity;

/**
 * Stand-in for the host's ad-on-exit service (an ad service is not rebuilt): no exit ad is ever
 * available, so the game screen's exit button always leaves without one.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public boolean isAdAvailable(String appId) {
        return false;
    }

    public void showAd(WujiAppActivity activity, CloseCallback callback) {
        callback.close();
    }

    public interface CloseCallback {
        void close();
    }
}
