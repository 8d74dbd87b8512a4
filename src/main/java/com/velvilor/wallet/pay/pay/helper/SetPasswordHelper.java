/*
 * Launches the password-setting screen and keeps the caller's Callback2, plus a token and a
 * request number that other code reads and writes through the accessors. The helper registers
 * itself in ServiceRegistry under a fixed key, and a start made while that key is registered is
 * ignored.
 */
package com.velvilor.wallet.pay.pay.helper;

import android.support.annotation.NonNull;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.wallet.bizbase.service.ServiceRegistry;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.user.activity.SPPasswordSettingActivity;

public class SetPasswordHelper {
    private Callback2 listener;
    private String token;
    private String requestNo;

    public interface Callback2 {
        void onSuccess(Object response);

        void onFailure(ErrorInfo errorInfo);
    }

    /**
     * Registers this helper under the key with its hashCode and passes the same hashCode, with
     * request code 0, to the launched activity. The listener is stored before the check, so a
     * repeated call replaces it even when the launch is skipped.
     */
    public void startSetPassword(@NonNull BaseActivity activity, @NonNull Callback2 callback2) {
        this.listener = callback2;
        if (!ServiceRegistry.isRegistered("SERVICE_KEY_SET_PASSWORD_SERVICE")) {
            ServiceRegistry.register("SERVICE_KEY_SET_PASSWORD_SERVICE", hashCode(), this);
            SPPasswordSettingActivity.launchForResult(activity, hashCode(), 0);
        } else {
            Logger2.warn("Start bindcard again, ignored!!");
        }
    }

    public Callback2 getListener() {
        return listener;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }
}
