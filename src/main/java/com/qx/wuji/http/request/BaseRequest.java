/*
 * Describes one HTTP request, assembled from a builder plus the engine's shared client, flusher,
 * request callback and main handler. The constructor copies every setting and rejects a missing
 * URL. It creates a metrics record only on request, then builds the OkHttp Request by calling
 * customize, buildBody and createRequest in that order. Sending goes through RequestCall, which
 * reads these protected fields to choose a client, run preconditions and report timing.
 */
package com.qx.wuji.http.request;

import android.os.Handler;

import com.qx.wuji.http.CookieStore;
import com.qx.wuji.http.HttpListener;
import com.qx.wuji.http.HttpManager;
import com.qx.wuji.http.ResponseFlusher;
import com.qx.wuji.http.statistics.RequestCallback;
import com.qx.wuji.http.statistics.RequestMetrics;
import com.qx.wuji.http.callback.ParsingCallback;
import com.qx.wuji.http.callback.ResultCallback;
import com.qx.wuji.http.interceptor.LogInterceptor;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseRequest<T extends BaseRequestBuilder> {
    protected Request request;
    protected HttpManager engine;
    protected OkHttpClient client;
    protected ResponseFlusher hook;
    protected RequestCallback<Request> requestListener;
    protected Handler handler;

    protected HttpUrl url;
    protected Object tag;
    protected Headers headers;
    protected Request.Builder requestBuilder;
    /**
     * Keeps the caller's tag, because this request may replace it as the OkHttp tag below.
     */
    protected Object resolvedTag;

    /**
     * Milliseconds; zero keeps the client's own timeout, while 5000 gives five seconds.
     */
    protected int connectTimeout = 0;
    protected int readTimeout = 0;
    protected int writeTimeout = 0;
    protected boolean retryOnFailure = true;
    protected String logTag;
    protected LogInterceptor.Level logLevel;
    protected boolean wifiOnly;
    protected CookieStore options;
    protected HeadersListener headersListener = null;
    protected boolean recordMetrics;
    protected RequestMetrics metrics = null;

    public BaseRequest(T builder) {
        engine = builder.engine;
        client = engine.getOkHttpClient();
        hook = engine.getFlusher();
        requestListener = engine.getRequestCallback();
        handler = engine.getMainHandler();

        url = builder.url;
        tag = builder.tag;
        headers = builder.headersBuilder.build();

        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
        retryOnFailure = builder.retryOnFailure;
        logTag = builder.logTag;
        logLevel = builder.logLevel;
        wifiOnly = builder.wifiOnly;
        options = builder.options;
        headersListener = builder.headersListener;
        recordMetrics = builder.recordMetrics;

        // HttpUrl.parse yields null for a malformed string too, so a bad URL also fails here,
        // before any request is built.
        if (url == null) {
            throw new IllegalArgumentException(" url not set, please check");
        }

        // RequestCall tests metrics for null rather than this flag, so metrics stay off unless
        // created here.
        if (recordMetrics) {
            metrics = new RequestMetrics();
            metrics.url = url.toString();
        }

        // Runs inside this constructor, so a subclass's customize and buildBody run before its own
        // constructor body and must take values from the builder.
        buildRequest(builder);
    }

    protected abstract void customize(T builder);

    protected abstract RequestBody buildBody();

    protected abstract Request createRequest(RequestBody body);

    private void buildRequest(T builder) {
        requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        resolvedTag = tag;
        if (tag != null) {
            requestBuilder.tag(tag);
        }

        // Setting this request as tag replaces the caller's tag on the OkHttp request whenever a
        // request listener or metrics are in use.
        if (requestListener != null || recordMetrics) {
            requestBuilder.tag(this);
        }

        if (headers != null && headers.size() > 0) {
            requestBuilder.headers(headers);
        }

        customize(builder);

        request = createRequest(buildBody());
    }

    /**
     * Each call wraps a new RequestCall and so a new OkHttp Call, so calling twice sends the
     * request twice; the caller must close the returned Response.
     */
    public Response execute() throws IOException {
        return new RequestCall(this).execute();
    }

    public <T> HttpListener enqueueCallback(ResultCallback<T> callback) {
        return new RequestCall(this).enqueueCallback(callback);
    }

    public <T> HttpListener enqueueListener(ParsingCallback<T> listener) {
        return new RequestCall(this).enqueueListener(listener);
    }

    public Request getRequest() {
        return request;
    }

}
