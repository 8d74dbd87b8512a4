/*
 * Top-level host factory, from which come the widget factory for given app parameters, the OAuth
 * view factory and the HTTP client.
 */
package com.qx.wuji.apps.host.spi;

import android.support.annotation.NonNull;

import com.qx.wuji.apps.core.model.AppParams;

import okhttp3.OkHttpClient;

public interface HostFactory {

    /**
     * 描述小程序的视图参数
     *
     * @param appParams 小程序参数
     * @return 小程序视图参数
     */
    WidgetFactory createWidgetFactory(@NonNull AppParams appParams);

    OAuthFactory createOAuthFactory();

    OkHttpClient createHttpClient();
}
