package com.qx.wuji.hoststub;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.velvilor.wallet.api.WalletCallbacks;

import java.util.UUID;

/**
 * Stand-in for the host app's sign-in service, which this program does not have: the wallet asks the host for its
 * signed-in user (id and token) and, when there is none, asks it to sign in. Asked, it signs in one test user at
 * once (no login screen) with a new token, and reports success.
 */
public class HostSignIn implements WalletCallbacks.AppAuthCallback {
    public static final String TEST_USER_ID = "host-test-user";
    private String userToken;

    @Override
    public String getUserId() {
        return userToken == null ? null : TEST_USER_ID;
    }

    @Override
    public String getUserToken() {
        return userToken;
    }

    @Override
    public boolean startAppLogin(@NonNull Activity activity, WalletCallbacks.LoginCallback callback) {
        userToken = UUID.randomUUID().toString();
        callback.onLoginSucceed();
        return true;
    }

    @Override
    public Object getExtraValue(@NonNull String key) {
        return null;
    }
}
