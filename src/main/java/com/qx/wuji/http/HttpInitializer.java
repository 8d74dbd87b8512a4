/*
 * Hooks for HTTP setup: an init step plus an application interceptor and a network interceptor for
 * OkHttp. NoOp does nothing and returns null for both interceptors.
 */
package com.qx.wuji.http;

import okhttp3.Interceptor;

public interface HttpInitializer {

    void init();

    Interceptor getInterceptor();

    Interceptor getNetworkInterceptor();

    class NoOp implements HttpInitializer {

        @Override
        public void init() {
        }

        @Override
        public Interceptor getInterceptor() {
            return null;
        }

        @Override
        public Interceptor getNetworkInterceptor() {
            return null;
        }
    }
}
