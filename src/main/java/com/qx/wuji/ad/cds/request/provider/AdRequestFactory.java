/*
 * Hands out AdRequest objects from one shared factory. Each request POSTs the JSON built by
 * AdRequestBuilder to the address in the system property wuji.ad.url, then passes its listener
 * either the parsed WujiAdResponseBean or an error code and message. setListener must be called
 * before load, because both callbacks call the listener directly.
 */
package com.qx.wuji.ad.cds.request.provider;

import android.content.Context;

import com.google.gson.Gson;
import com.qx.wuji.ad.adsdk.AdRequestBuilder;
import com.qx.wuji.ad.adsdk.AdRequestParams;
import com.qx.wuji.ad.cds.entity.WujiAdResponseBean;
import com.qx.wuji.ad.cds.request.AdRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Makes the requests to the ad server: a POST of the JSON that AdRequestBuilder builds, answered by a
 * WujiAdResponseBean. The code names no ad server; the setting wuji.ad.url gives its address.
 */
public class AdRequestFactory {
    private static final AdRequestFactory PROVIDER = new AdRequestFactory();
    /**
     * One OkHttp client serves all requests, so they share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static AdRequestFactory getProvider() {
        return PROVIDER;
    }

    public AdRequest createRequest(final Context context, final AdRequestParams params) {
        return new AdRequest() {
            private AdRequestListener listener;

            @Override
            public void setListener(AdRequestListener listener) {
                this.listener = listener;
            }

            @Override
            public void load() {
                String body = AdRequestBuilder.buildRequestJson(context, params).toString();
                // With the property unset the URL is empty, and Request.Builder.url throws
                // IllegalArgumentException inside load.
                okhttp3.Request request = new okhttp3.Request.Builder().url(System.getProperty("wuji.ad.url", ""))
                        .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body)).build();
                // Both callbacks arrive on OkHttp's background thread, so a listener that touches
                // views has to move to the main thread itself.
                CLIENT.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Network failures report code 3010002; String.valueOf turns a null
                        // message into the text "null".
                        listener.onError("3010002", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        WujiAdResponseBean bean;
                        try {
                            // A malformed JSON body makes Gson throw a RuntimeException; the bean
                            // then becomes null and takes the no-ad path below.
                            bean = new Gson().fromJson(response.body().string(), WujiAdResponseBean.class);
                        } catch (RuntimeException e) {
                            bean = null;
                        }
                        // Success needs a parsed bean, retCd 0 and at least one result. For
                        // example, retCd 0 with an empty result list still reports 201000 with a
                        // message such as "no ad: 200".
                        if (bean != null && bean.retCd == 0 && bean.result != null && !bean.result.isEmpty()) {
                            listener.onSuccess(bean);
                        } else {
                            listener.onError("201000", "no ad: " + response.code());
                        }
                    }
                });
            }
        };
    }
}
