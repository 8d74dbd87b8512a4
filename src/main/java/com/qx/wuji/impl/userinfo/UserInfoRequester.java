/*
 * Fetches user info: handle posts a JSON body with the given app id under "appKey" to the URL
 * UrlResolver returns for a fixed key, using the shared OkHttp client, and reports back
 * asynchronously on OkHttp's callback thread. On success the callback gets the response's "data"
 * object as a JSON string. A network error, non-success status, missing body, unparsable JSON or
 * missing "data" each report onFailure with code "-1".
 */
package com.qx.wuji.impl.userinfo;

import com.qx.wuji.apps.setting.oauth.HttpClientManager;
import com.qx.wuji.games.listener.CallbackHandler;
import com.qx.wuji.games.listener.ResultCallback;
import com.qx.wuji.pms.network.UrlResolver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class UserInfoRequester implements CallbackHandler {
    final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Key passed to UrlResolver to choose the endpoint; it is separate from the appKey value sent
     * in the body.
     */
    private final String appKey = "04300009";

    @Override
    public void handle(String appId, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", appId);
        OkHttpClient client = HttpClientManager.getHttpClient();
        Request request = buildRequest(params);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("-1", "getuserinfo fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success response is closed before failing, releasing its connection.
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure("-1", "getuserinfo fail");
                } else {
                    ResponseBody body = response.body();
                    if (body == null) {
                        callback.onFailure("-1", "getuserinfo fail");
                        return;
                    }
                    try {
                        // string() reads the whole body and closes it.
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // optJSONObject returns null when "data" is absent or not an object;
                        // toString then throws, and the catch below turns that into onFailure.
                        JSONObject data = jsonObject.optJSONObject("data");
                        callback.onSuccess(data.toString());
                    } catch (Exception e) {
                        callback.onFailure("-1", "getuserinfo fail");
                    }
                }
            }
        });
    }

    private Request buildRequest(Map<String, Object> map) {
        // A map {appKey=app id} becomes the body {"appKey":"app id"}.
        final JSONObject jsonObject = new JSONObject(map);

        return new Request.Builder()
                .url(UrlResolver.getUrl(appKey))
                .post(RequestBody.create(jsonMediaType, jsonObject.toString()))
                .build();
    }
}
