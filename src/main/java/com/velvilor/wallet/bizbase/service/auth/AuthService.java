/*
 * Declares the sign-in service, which ServiceManager creates on first use as SPAuthServiceImpl.
 * Sign-in results come back through the start, success and failure methods of AuthCallback.
 */
package com.velvilor.wallet.bizbase.service.auth;

import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bizbase.ui.BaseActivity;

/**
 * The wallet's sign-in service: the host's login callback, the token exchange and the signed-in user.
 */
public interface AuthService {
    void setAppLoginCallback(WalletCallbacks.AppAuthCallback callback);

    WalletCallbacks.AppAuthCallback getAppLoginCallback();

    boolean doAppLogin(BaseActivity activity, AuthCallback callback);

    void clearWalletAuthCallback();

    /**
     * The callback receives the outcome of exchanging the host's user token and uhid.
     */
    void exchangeTokenIfNecessaryWithListener(AuthCallback callback, String userToken, String uhid);

    LoginResult getUserInfo();

    boolean isAppContainValidAuthInfo();

    boolean isLogin();

    void logout();

    void preCheckWalletEntryAuthInfo(String uhid, String userToken);

    boolean isInThirdLoginProgress();

    void cancelThirdLogin();
}
