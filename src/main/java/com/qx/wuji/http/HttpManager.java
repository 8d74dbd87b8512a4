/*
 * Base class for HTTP access built on one OkHttpClient per manager. The constructor runs the
 * configured initializer, keeps the application context, a main-thread Handler and a do-nothing
 * response flusher, then builds the client. Subclasses therefore get a ready client and a way to
 * post results to the main thread. Request builders receive the manager itself and reach these
 * through its getters. Network status queries go to NetworkUtils with the stored context.
 */
package com.qx.wuji.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qx.wuji.http.statistics.RequestCallback;
import com.qx.wuji.http.request.GetRequest;
import com.qx.wuji.http.request.PostStringRequest;

import java.net.ProxySelector;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class HttpManager {

    private static ProxySelector proxySelector = null;
    protected OkHttpClient okHttpClient;
    protected Context context;

    protected Handler mainHandler;
    private ResponseFlusher flusher;
    private RequestCallback<Request> requestCallback;

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public boolean isWifiConnected() {
        return NetworkUtils.isWifiConnected(context);
    }

    public String getNetworkType() {
        return NetworkUtils.getNetworkType(context);
    }

    protected HttpManager(Context context) {
        if (HttpConfigs.getConfig() != null) {
            HttpConfigs.getConfig().init();
        }
        // The application context is kept so that a long-lived manager does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        flusher = new ResponseFlusher.NoOp();
        // createOkHttpClient can be overridden and runs from this constructor, so an override runs
        // before any subclass fields are initialized.
        okHttpClient = createOkHttpClient();
    }

    public RequestCallback<Request> getRequestCallback() {
        return requestCallback;
    }

    public GetRequest.GetBuilder createRequestBuilder() {
        return new GetRequest.GetBuilder(this);
    }

    public PostStringRequest.PostStringBuilder createDownloader() {
        return new PostStringRequest.PostStringBuilder(this);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    protected OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            // Connect, read and write timeouts are 30 s each, and the pool keeps up to 10 idle
            // connections for 5 minutes. If a setter throws, the client is built with whatever was
            // set before the throw.
            builder.connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                    .connectionPool(new ConnectionPool(10, 5L, TimeUnit.MINUTES));
            applyProxy(builder);
        } catch (IllegalArgumentException e) {
            Log.e("HttpManager", " set timeout illegal exception, we will use the 10_000 mills default", e);
        }
        return builder.build();
    }

    private void applyProxy(OkHttpClient.Builder builder) {
        // A proxy is set only when the static selector is non-null; otherwise OkHttp uses its
        // default.
        if (proxySelector != null) {
            builder.proxySelector(proxySelector);
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public ResponseFlusher getFlusher() {
        return flusher;
    }
}
