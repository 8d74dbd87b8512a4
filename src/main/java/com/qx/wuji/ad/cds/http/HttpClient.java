/*
 * Runs GET requests asynchronously on one shared OkHttp client that does not follow redirects.
 * Each outcome goes to a ResponseHandler: the parsed result and status to onSuccess, any error to
 * onFailure.
 */
package com.qx.wuji.ad.cds.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** GETs in the background for the ad views; redirects are not followed, since a click answers 302. */
public class HttpClient {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().followRedirects(false).build();

    public static void get(String url, final ResponseHandler handler) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            handler.onFailure(e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Parsing and onSuccess run on OkHttp's background thread. An exception from
                // either goes to onFailure, and the response is closed in every case.
                try {
                    handler.onSuccess(handler.parseResponse(response, response.code()), response.code());
                } catch (Exception e) {
                    handler.onFailure(e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
