/*
 * Builds the account and authorization views an Activity shows: plain login, login with options,
 * auth for a scope, settings for an account with saved state, binding and permissions. Every
 * method is marked @NonNull, so implementations must return a view rather than null.
 */
package com.qx.wuji.apps.host.spi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.qx.wuji.apps.setting.account.model.Account;
import com.qx.wuji.apps.setting.oauth.view.AuthView;
import com.qx.wuji.apps.setting.oauth.view.BindView;
import com.qx.wuji.apps.setting.oauth.view.LoginView;
import com.qx.wuji.apps.setting.oauth.view.OptionLoginView;
import com.qx.wuji.apps.setting.oauth.view.PermissionView;
import com.qx.wuji.apps.setting.oauth.view.SettingView;

public interface OAuthFactory {

    @NonNull
    LoginView createLoginView(Activity activity, boolean showLoading, String fromSchemeCallback);

    @NonNull
    OptionLoginView createLoginViewWithOption(Activity activity, boolean showLoading,
                                                String fromSchemeCallback, boolean isDirectLogin);

    @NonNull
    AuthView createAuthView(Activity activity, String scope);

    @NonNull
    SettingView createSettingView(Activity activity, Account currentAccount, Bundle allSettingState);

    @NonNull
    BindView createBindView(Activity activity, String action, String from, boolean isAssisted);

    @NonNull
    PermissionView createPermissionView(Activity activity);
}
