package com.velvilor.wallet.bizbase.service.auth;

import com.velvilor.core.assertion.ErrorInfo;

/**
 * Result of a wallet sign-in (token exchange).
 */
public interface AuthCallback {
    void onAuthStart();

    void onLoginSuccess(LoginResult result);

    void onAuthFail(ErrorInfo errorInfo);
}
