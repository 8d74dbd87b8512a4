package com.qx.wuji.http.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logs requests and responses under a tag through OkHttp's logging interceptor.
 */
public class LogInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final HttpLoggingInterceptor logger;

    /**
     * A null level logs the request and response lines only.
     */
    public LogInterceptor(final String tag, Level level) {
        logger = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d(tag, message);
            }
        });
        logger.setLevel(HttpLoggingInterceptor.Level.valueOf((level == null ? Level.BASIC : level).name()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return logger.intercept(chain);
    }
}
