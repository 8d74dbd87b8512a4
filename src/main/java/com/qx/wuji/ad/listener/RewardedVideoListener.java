package com.qx.wuji.ad.listener;

/** What a rewarded video tells its owner: load, show and close. */
public interface RewardedVideoListener {
    void onLoadStart();

    void onLoadSuccess();

    void onError(String code);

    void onClose(boolean isFinished);

    void onShowSuccess();

    void onShowFail(String code);

    default void onAdReady() {
        onLoadSuccess();
    }

    default void onStartError(String code) {
        onShowFail(code);
    }

    default void onShowStart() {
    }
}
