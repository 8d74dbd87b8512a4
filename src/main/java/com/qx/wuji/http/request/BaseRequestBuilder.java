/*
 * Fluent builder that collects URL, headers, tag, timeouts, logging, network and cookie options
 * for a request. T is the concrete builder type, so each setter returns it for chaining. A
 * subclass's build passes the builder to the matching request constructor, which reads these
 * fields directly.
 */
package com.qx.wuji.http.request;

import android.text.TextUtils;

import com.qx.wuji.http.CookieStore;
import com.qx.wuji.http.HttpManager;
import com.qx.wuji.http.interceptor.LogInterceptor;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;

public abstract class BaseRequestBuilder<T extends BaseRequestBuilder> {
    protected HttpManager engine;
    protected Headers.Builder headersBuilder;
    protected Object tag;
    protected HttpUrl url;

    protected int connectTimeout;
    protected int readTimeout;
    protected int writeTimeout;
    protected boolean retryOnFailure = true;
    protected String logTag = null;
    protected LogInterceptor.Level logLevel = null;
    protected boolean wifiOnly = false;
    protected CookieStore options;
    protected HeadersListener headersListener;
    protected boolean recordMetrics;

    public BaseRequestBuilder(HttpManager engine) {
        this.engine = engine;
        headersBuilder = new Headers.Builder();
    }

    /**
     * An unparseable string leaves url null, which the request constructor rejects.
     */
    public T url(String url) {
        this.url = HttpUrl.parse(url);
        return (T) this;
    }

    /**
     * add appends, so a name already present keeps its earlier value as well; null or empty maps
     * change nothing.
     */
    public T addHeaders(Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        return (T) this;
    }

    /**
     * Replaces every existing value under this name.
     */
    public T setHeader(String key, String value) {
        headersBuilder.set(key, value);
        return (T) this;
    }

    /**
     * A null or empty agent is ignored and leaves any earlier value in place.
     */
    public T setUserAgent(String userAgent) {
        if (!TextUtils.isEmpty(userAgent)) {
            headersBuilder.set("User-Agent", userAgent);
        }

        return (T) this;
    }

    public T setOptions(CookieStore options) {
        this.options = options;
        return (T) this;
    }

    public T setRecordMetrics(boolean recordMetrics) {
        this.recordMetrics = recordMetrics;
        return (T) this;
    }

}
