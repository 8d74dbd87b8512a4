package com.qx.wuji.apps.setting.oauth;

import com.qx.wuji.apps.host.HostContainer;

import okhttp3.OkHttpClient;

/** The runtime's one HTTP client, made by the host factory. */
public final class HttpClientManager {
    private static OkHttpClient client;

    private HttpClientManager() {
    }

    public static synchronized OkHttpClient getHttpClient() {
        if (client == null) {
            client = new HostContainer().getHostFactory().createHttpClient();
        }
        return client;
    }

    /** The message shown for a sign-in error code. */
    public static String getErrorMessage(int errorCode) {
        return errorCode == 0 ? null : "sign-in failed (" + errorCode + ")";
    }
}
