/*
 * Runs the rest of the chain first, then copies each response header pair into a fresh map for the
 * listener and returns the response unchanged, so the listener sees headers before the caller
 * reads the body.
 */
package com.qx.wuji.http.interceptor;

import com.qx.wuji.http.request.HeadersListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Hands the response headers to the listener; a repeated name keeps its last value.
 */
public class HeadersInterceptor implements Interceptor {
    private final HeadersListener listener;

    public HeadersInterceptor(HeadersListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // If proceed throws, the exception passes straight on and the listener is never called.
        Response response = chain.proceed(chain.request());
        Headers headers = response.headers();
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            // put replaces an earlier value, so with two Set-Cookie headers only the second
            // reaches the listener.
            map.put(headers.name(i), headers.value(i));
        }
        listener.onHeaders(map);
        return response;
    }
}
