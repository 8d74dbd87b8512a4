/*
 * Base activity that logs the wallet in with the host app's credentials and shows a loading view
 * while that runs. thirdLogin reads the app's user id and token from the auth service's app-login
 * callback. It asks the service to exchange them and passes this activity as the AuthCallback.
 * onAuthStart shows loading, and onLoginSuccess and onAuthFail both hide it. finish cancels any
 * pending third-party login.
 */
package com.velvilor.wallet.bizbase.ui;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.AuthCallback;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;

public class AuthActivity extends BaseActivity implements AuthCallback {

    @Override
    public void finish() {
        super.finish();

        // Only finish checks the service for null; preCheckAuth and thirdLogin use it directly, so
        // they need it to be set.
        if (ServiceManager.getInstance().getAuthService() != null) {
            ServiceManager.getInstance().getAuthService().cancelThirdLogin();
        }
    }

    protected void preCheckAuth() {
        final String authKey = ServiceManager.getInstance().getAuthService()
                .getAppLoginCallback().getUserId();
        final String authValue = ServiceManager.getInstance().getAuthService()
                .getAppLoginCallback().getUserToken();
        ServiceManager.getInstance().getAuthService().preCheckWalletEntryAuthInfo(authKey, authValue);

    }

    protected void thirdLogin() {
        // The exchange runs only when the wallet is logged out and the app holds valid auth info.
        // Otherwise nothing is called, so no loading view appears.
        if (!ServiceManager.getInstance().getAuthService().isLogin() && ServiceManager.getInstance().getAuthService().isAppContainValidAuthInfo()) {
            Logger2.debug("AUTH", "钱包未登录且app已登录，开始 thirdLogin");

            String authKey = ServiceManager.getInstance().getAuthService()
                    .getAppLoginCallback().getUserId();
            String authValue = ServiceManager.getInstance().getAuthService()
                    .getAppLoginCallback().getUserToken();

            ServiceManager.getInstance().getAuthService().exchangeTokenIfNecessaryWithListener(this, authValue, authKey);
        }
    }

    @Override
    public void onAuthStart() {
        //第三方登陆前先显示出来，登陆成功后再隐藏
        showLoading();
    }

    @Override
    public void onLoginSuccess(LoginResult loginResult) {
        hideLoadingView();
    }

    @Override
    public void onAuthFail(ErrorInfo errorInfo) {
        hideLoadingView();
    }

}
