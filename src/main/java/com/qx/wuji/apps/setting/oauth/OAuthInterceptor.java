package com.qx.wuji.apps.setting.oauth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** The host client's interceptor for signed-in requests; the requests pass as they are. */
public class OAuthInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
