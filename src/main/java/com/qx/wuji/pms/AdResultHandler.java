package com.qx.wuji.pms;

import com.qx.wuji.ApplicationHolder;
import com.qx.wuji.apps.core.pms.PmsDownloadCallback;
import com.qx.wuji.http.CachedHttpManager;
import com.qx.wuji.http.callback.StringCallback;
import com.qx.wuji.http.request.PostStringRequest;
import com.qx.wuji.pms.cache.CacheExpiryUtils;
import com.qx.wuji.pms.callback.PmsCallback;
import com.qx.wuji.pms.handler.CacheAndPublishHandler;
import com.qx.wuji.pms.handler.PackageInfoHandler;
import com.qx.wuji.pms.model.PmsError;
import com.qx.wuji.pms.network.LaunchStatusDelegation;
import com.qx.wuji.pms.network.UrlResolver;
import com.qx.wuji.pms.request.BaseRequest;
import com.qx.wuji.pms.utils.PmsPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a PMS request, POST {"type": type} to the server's "pms" action, and hands the answer to
 * the handler that reads it. The last good answer of each type is kept and used again, without
 * asking the server, until the max age stored for that type has passed.
 */
public class AdResultHandler {

    public static void request(final BaseRequest request, final PmsDownloadCallback callback) {
        final int type = request.getType();
        String cached = PmsPreferences.get().getString("answer" + type, null);
        if (cached != null && !CacheExpiryUtils.isExpired(type)) {
            handlerFor(cached, request, callback).onResponse(cached);
            return;
        }
        CachedHttpManager.getInstance(ApplicationHolder.getContext()).createDownloader()
                .url(UrlResolver.getUrl("pms"))
                .setContent("{\"type\":" + type + "}")
                .setMediaType(PostStringRequest.JSON_MEDIA_TYPE)
                .build()
                .enqueueCallback(new StringCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFetchError(new PmsError(-1, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object response, int status) {
                        String answer = (String) response;
                        if (status != 200) {
                            callback.onFetchError(new PmsError(status, answer));
                        } else if (handlerFor(answer, request, callback).onResponse(answer)) {
                            CacheExpiryUtils.setLatestUpdateTime(type, System.currentTimeMillis());
                            PmsPreferences.get().edit().putString("answer" + type, answer).apply();
                        }
                    }
                });
    }

    /**
     * An answer that gives a max age is the latest version with how long it stays current; any
     * other answer is the package info.
     */
    private static LaunchStatusDelegation<?> handlerFor(String answer, BaseRequest request, PmsCallback callback) {
        try {
            if (new JSONObject(answer).has("maxAge")) {
                return new CacheAndPublishHandler(callback, request);
            }
        } catch (JSONException e) {
            // not JSON: the package info handler refuses it
        }
        return new PackageInfoHandler(callback, request);
    }
}
