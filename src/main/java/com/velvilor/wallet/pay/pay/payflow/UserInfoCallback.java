package com.velvilor.wallet.pay.pay.payflow;

/**
 * Receives the user's account (queryInfos) for the given scene.
 */
public interface UserInfoCallback {
    void onUserInfoResult(Object response, String scene);
}
