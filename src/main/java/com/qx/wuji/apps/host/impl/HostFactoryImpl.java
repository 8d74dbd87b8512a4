/*
 * Default host factory that maps concrete view classes onto the host SPI interfaces. The widget
 * factory builds containers plus page, navigation and menu views. The OAuth factory builds login,
 * setting, auth, permission and bind views. The HTTP client carries an OAuthInterceptor. Nothing
 * here is cached, so each create call yields a distinct object.
 */
package com.qx.wuji.apps.host.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.qx.wuji.apps.core.frame.WebContainer;
import com.qx.wuji.apps.core.frame.WebContainerFactory;
import com.qx.wuji.apps.core.model.AppParams;
import com.qx.wuji.apps.core.navigation.NavigationView;
import com.qx.wuji.apps.core.page.PageView;
import com.qx.wuji.apps.host.spi.HostFactory;
import com.qx.wuji.apps.host.spi.OAuthFactory;
import com.qx.wuji.apps.host.spi.WidgetFactory;
import com.qx.wuji.apps.host.view.WebViewController;
import com.qx.wuji.apps.host.view.WebViewExtended;
import com.qx.wuji.apps.host.view.WebViewWrapper;
import com.qx.wuji.apps.menu.MenuView;
import com.qx.wuji.apps.setting.account.model.Account;
import com.qx.wuji.apps.setting.oauth.OAuthInterceptor;
import com.qx.wuji.apps.setting.oauth.view.AuthView;
import com.qx.wuji.apps.setting.oauth.view.BindView;
import com.qx.wuji.apps.setting.oauth.view.LoginView;
import com.qx.wuji.apps.setting.oauth.view.OptionLoginView;
import com.qx.wuji.apps.setting.oauth.view.PermissionView;
import com.qx.wuji.apps.setting.oauth.view.SettingView;

import okhttp3.OkHttpClient;

public class HostFactoryImpl implements HostFactory {

    @Override
    public WidgetFactory createWidgetFactory(@NonNull AppParams params) {
        return new WidgetFactoryImpl();
    }

    @Override
    public OAuthFactory createOAuthFactory() {
        return new OAuthFactoryImpl();
    }

    @Override
    public OkHttpClient createHttpClient() {
        // Builds a new client on each call. OAuthInterceptor is added as an application
        // interceptor, so it runs for every request made through the client.
        return new OkHttpClient.Builder()
                .addInterceptor(new OAuthInterceptor())
                .build();
    }

    /**
     * Static nested class, so it keeps no reference to the outer factory. Each method only
     * constructs the matching view from the arguments it is given.
     */
    private static class OAuthFactoryImpl implements OAuthFactory {

        @NonNull
        @Override
        public LoginView createLoginView(Activity activity, boolean showLoading, String appId) {
            // The value the interface calls fromSchemeCallback arrives here as appId and is
            // forwarded unchanged as LoginView's third argument.
            return new LoginView(activity, showLoading, appId);
        }

        @NonNull
        @Override
        public OptionLoginView createLoginViewWithOption(Activity context, boolean show, String appId, boolean isDirectLogin) {
            // isDirectLogin and the show flag are forwarded as-is to OptionLoginView.
            return new OptionLoginView(context, show, appId, isDirectLogin);
        }

        @NonNull
        @Override
        public SettingView createSettingView(Activity activity, Account currentAccount, Bundle settingStates) {
            return new SettingView(activity, currentAccount, settingStates);
        }

        @NonNull
        @Override
        public AuthView createAuthView(Activity activity, String params) {
            return new AuthView(activity, params);
        }

        @NonNull
        @Override
        public PermissionView createPermissionView(Activity activity) {
            return new PermissionView(activity);
        }

        @NonNull
        @Override
        public BindView createBindView(Activity activity, String appId, String scope, boolean showLoading) {
            return new BindView(activity, appId, scope);
        }
    }

    /**
     * Non-static inner class, so every instance keeps its enclosing HostFactoryImpl reachable.
     */
    private class WidgetFactoryImpl implements WidgetFactory {

        @Override
        public WebContainer createContainer(Context context, int frameType) {
            // A new WebContainerFactory is made per call, and frameType is passed through to it
            // unchanged.
            return new WebContainerFactory().createContainer(context, frameType);
        }

        @Override
        public WebViewController createPageView(Context context) {
            // PageView, NavigationView and MenuView are returned as WebViewController,
            // WebViewWrapper and WebViewExtended respectively, matching WidgetFactory's declared
            // return types.
            return new PageView(context);
        }

        @Override
        public WebViewWrapper createNavigationView(Context context) {
            return new NavigationView(context);
        }

        @Override
        public WebViewExtended createMenuView(Context context) {
            return new MenuView(context);
        }
    }
}
