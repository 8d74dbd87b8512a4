/*
 * Builds OkHttp requests from a shared builder. The constructor copies the URL and headers from a
 * Builder subclass and gathers the builder's flags into a tag map attached to the request. It also
 * prepares an OkHttp Request.Builder that subclasses finish. Subclasses supply the body through
 * createBody and the HTTP method through buildRequest, and toRequest chains the two. Each concrete
 * Builder's build() constructs the request and wraps it in an OkHttpNetCall, so callers get a call
 * object rather than the request itself.
 */
package com.velvilor.wallet.bizbase.net.okhttp.request;

import android.text.TextUtils;

import com.velvilor.wallet.bizbase.net.okhttp.OkHttpNetCall;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * RequestBase类，每一个请求请基于当前类来实现
 */
public abstract class BaseRequest {
    protected Map<String, String> headers;
    protected String url;
    protected Request.Builder okRequestBuilder;
    /**
     * Set as the OkHttp request tag in the constructor, and the same map object is returned by
     * getTags, so its entries reflect the builder's values at construction time.
     */
    protected Map<String, Object> tags = new HashMap<>();

    protected BaseRequest(Builder builder) {
        this.okRequestBuilder = new Request.Builder();
        this.url = builder.url;
        this.headers = builder.headers;

        // The tag and the name id are stored only when present, while the four boolean flags are
        // always stored. Readers get a Boolean for the flag keys but must handle absence for the
        // others.
        if (builder.tag != null) {
            tags.put("KEY_REQUEST_TAG", builder.tag);
        }
        tags.put("KEY_REQUEST_NEED_ENCRYPT", builder.needEncrypt);
        tags.put("KEY_RESPONSE_NEED_DECRYPT", builder.needDecrypt);
        tags.put("KEY_HTTP_RAW", builder.rawHttp);
        tags.put("KEY_REQUEST_SHOULD_CACHE", builder.shouldCache);
        if (!TextUtils.isEmpty(builder.nameId)) {
            tags.put("KEY_REQUEST_NAME_ID", builder.nameId);
        }
        // The cache identity is recorded only when caching is on; with caching off it is dropped
        // even if it was set on the builder.
        if (builder.shouldCache) {
            tags.put("KEY_REQUEST_CACHE_IDENTITY", builder.cacheIdentity);
        }

        // Runs after the tags are filled but before okRequestBuilder receives the URL, so a null
        // URL fails construction with IllegalArgumentException.
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        //设置Request的公共参数值
        okRequestBuilder.url(url).tag(tags);
        //设置header
        Headers.Builder headerBuilder = new Headers.Builder();
        // The OkHttp builder's headers are replaced only when the map has entries; a null or empty
        // map leaves the builder's default empty headers.
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                headerBuilder.add(key, headers.get(key));
            }
            okRequestBuilder.headers(headerBuilder.build());
        }

    }

    /**
     * 获取当前的Request
     */
    public Request toRequest() {
        // The body is created first and handed to buildRequest; a subclass that needs no body
        // returns null and ignores the argument.
        return buildRequest(createBody());
    }

    /**
     * 给子类预留创建RequestBody的接口
     */
    protected abstract RequestBody createBody();

    /**
     * 子类调用自己的Builder创建自己定制化的Request
     */
    protected abstract Request buildRequest(RequestBody body);

    public OkHttpNetCall newCall() {
        return new OkHttpNetCall(this);
    }

    public Map<String, Object> getTags() {
        return tags;
    }

    /**
     * The builder is self-typed: T is the concrete subclass, so shared setters chain into
     * subclass-specific ones without casts at the call site. Each setter returns this cast to T.
     */
    public static abstract class Builder<T extends Builder> {
        protected String url;
        protected Object tag;
        protected Map<String, String> headers;
        protected boolean shouldCache;
        protected String nameId;
        protected String cacheIdentity;
        protected boolean needDecrypt;
        protected boolean needEncrypt;
        protected boolean rawHttp;

        /**
         * 注入公共的参数值。
         */
        public T setUrl(String url) {
            this.url = url;
            return (T) this;
        }

        /**
         * 作为该请求的一个标志
         */
        public T setTag(Object tag) {
            this.tag = tag;
            return (T) this;
        }

        public T setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return (T) this;
        }

        public T setShouldCache(boolean shouldCache) {
            this.shouldCache = shouldCache;
            return (T) this;
        }

        public T setNeedEncrypt(boolean needEncrypt) {
            this.needEncrypt = needEncrypt;
            return (T) this;
        }

        public T setNeedDecrypt(boolean needDecrypt) {
            this.needDecrypt = needDecrypt;
            return (T) this;
        }

        public T setRawHttp(boolean rawHttp) {
            this.rawHttp = rawHttp;
            return (T) this;
        }

        public T setCacheIdentity(String cacheIdentity) {
            this.cacheIdentity = cacheIdentity;
            return (T) this;
        }

        public T setNameId(String nameId) {
            this.nameId = nameId;
            return (T) this;
        }

        /**
         * Implementations construct the request and return its call; the request object itself is
         * not handed back.
         */
        public abstract OkHttpNetCall build();

    }

}
