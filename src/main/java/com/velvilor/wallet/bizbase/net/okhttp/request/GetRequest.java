/*
 * Builds a bodiless GET call. The builder can merge query parameters into the URL just before
 * construction and restores its stored URL afterwards, so the same builder can be built again
 * without parameters piling up.
 */
package com.velvilor.wallet.bizbase.net.okhttp.request;

import android.net.Uri;

import com.velvilor.wallet.bizbase.net.okhttp.OkHttpNetCall;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 定制化Request，Get请求不需要RequestBody
 */
public final class GetRequest extends BaseRequest {

    public GetRequest(GetBuilder builder) {
        super(builder);
    }

    @Override
    protected RequestBody createBody() {
        return null;
    }

    /**
     * The body argument is ignored, since createBody returns null for GET.
     */
    @Override
    protected Request buildRequest(RequestBody body) {
        return okRequestBuilder.get().build();
    }

    public static final class GetBuilder
            extends BaseRequest.Builder<GetBuilder> {

        private Map<String, String> params;

        public GetBuilder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * Adds a GET query to the url
         *
         * @return url with query
         */
        private String appendQueryParams(String url, Map<String, String> params) {
            if (url != null && params != null
                    && !params.isEmpty()) {
                Uri.Builder p = Uri.parse(url).buildUpon();
                for (String key : params.keySet()) {
                    p.appendQueryParameter(key, params.get(key));
                }
                url = p.build().toString();
            }
            return url;
        }

        @Override
        public OkHttpNetCall build() {
            // The base URL is saved because the constructor reads the builder's url field.
            // Swapping in the expanded URL only for construction, then restoring it, keeps
            // repeated build() calls from appending the parameters twice.
            String baseUrl = url;
            if (params != null) {
                url = appendQueryParams(url, params);
            }
            OkHttpNetCall call = new GetRequest(this).newCall();
            url = baseUrl;
            return call;
        }
    }
}
