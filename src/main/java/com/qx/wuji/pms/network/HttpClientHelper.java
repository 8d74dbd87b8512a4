/*
 * Sends requests on one shared OkHttpClient and discards the outcome: failures are ignored, and
 * each response is closed without reading its body.
 */
package com.qx.wuji.pms.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientHelper {
    /**
     * One client for every call, so all requests share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Sends the request in the background; the answer is closed unread.
     */
    public static void sendRequest(Request request) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing releases the connection back to the pool, which an open response would
                // keep.
                response.close();
            }
        });
    }
}
