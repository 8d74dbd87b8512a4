/*
 * Loads the home grid in two stages: a cached JSON response read through CacheNetCall goes to the
 * listener first, then, when due, a SubConfigRequest fetches fresh data. The listener can
 * therefore get onResponse twice, first with cached or default data and then with the server
 * result. A server reply with a non-empty categoryList replaces the cache file and stamps
 * HOME_GRID_TIME_KEY with the current time. That stamp drives the 30-minute expiry check on the
 * next request.
 */
package com.velvilor.wallet.home.homepage.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.net.async.CacheNetCall;
import com.velvilor.core.net.async.JsonCallback;
import com.velvilor.core.util.JsonUtils;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.net.cache.CacheFiles;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.velvilor.wallet.home.cache.HomeConfigCache;
import com.velvilor.wallet.home.homepage.bean.SPHomeInfoResp;
import com.velvilor.wallet.home.homepage.contract.HomeCallbacks;
import com.velvilor.wallet.home.manager.DefaultHomeDataProvider;
import com.velvilor.wallet.home.request.SubConfigRequest;

public class GridDataLoader implements HomeCallbacks.DataRequest {

    /**
     * Sent as the youthModel parameter on every server call this loader makes.
     */
    private int youthModel;

    public GridDataLoader(int youthModel) {
        this.youthModel = youthModel;
    }

    @Override
    public void request(final ResponseListener listener) {
        CacheNetCall call = new CacheNetCall(CacheFiles.getCacheFilePath("grid_data_5.0.3"), null);
        call.execute(new JsonCallback<SPHomeInfoResp>() {

            @Override
            public void onSuccess(@NonNull SPHomeInfoResp result, Object extra) {
                onGridLoaded(result, extra);
            }

            @SuppressWarnings("unchecked")
            public void onGridLoaded(@NonNull SPHomeInfoResp result, Object extra) {
                listener.onResponse(result);
                String timeStr = StoreFactory.globalStore().get("HOME_GRID_TIME_KEY");
                // A refresh runs only when a time is stored and it is older than gridCacheMillis.
                // For example, stored 10:00 and now 10:31 give 31 min > 30, so it refreshes. With
                // no stored time the cached grid is kept as is, and a non-numeric stored value
                // makes parseLong throw.
                if (!TextUtils.isEmpty(timeStr) && HomeConfigCache.isExpired(Long.parseLong(timeStr), HomeConfigCache.gridCacheMillis)) {
                    requestGrid(result.resultObject.timestamp, youthModel, listener);

                }


            }

            @Override
            public void onError(@NonNull ErrorInfo errorInfo, Object extra) {
                super.onError(errorInfo, extra);
                // Without a readable cache, the default grid is shown and the server is asked with
                // an empty timestamp.
                SPHomeInfoResp data = DefaultHomeDataProvider.getInstance().createDefaultHomeInfo();
                listener.onResponse(data);
                requestGrid("", youthModel, listener);
            }

        });
    }

    public static void requestGrid(String timestamp, int youthModel, final ResponseListener listener) {
        SubConfigRequest request = new SubConfigRequest();
        request.addParam("categoryType", "INDEX");
        request.addParam("timestamp", timestamp);
        request.addParam("youthModel", youthModel);
        if (ServiceManager.getInstance().getAuthService() != null) {
            LoginResult loginResp = ServiceManager.getInstance().getAuthService().getUserInfo();
            // outToken is added only when both an auth service and its user info exist; otherwise
            // the request goes without it.
            if (loginResp != null) request.addParam("outToken", loginResp.getOutToken());
        }
        request.buildNetCall().execute(new GenericNetCallback<SPHomeInfoResp>() {

            @Override
            public void onSuccess(@NonNull SPHomeInfoResp result, Object extra) {
                handleGridResponse(result, extra);
            }

            @SuppressWarnings("unchecked")
            public void handleGridResponse(@NonNull final SPHomeInfoResp result, Object extra) {
                // A missing or empty categoryList leaves the listener uncalled and the cache and
                // time stamp untouched.
                if (result.resultObject != null &&
                        result.resultObject.categoryList != null && result.resultObject.categoryList.size() > 0) {

                    listener.onResponse(result);
                    // The time stamp and file write run on the pool, after the listener already
                    // holds this same result object, whose version field is set there.
                    ThreadPoolManager.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            StoreFactory.globalStore().set("HOME_GRID_TIME_KEY", String.valueOf(System.currentTimeMillis()));
                            result.version = "5.0.3";
                            CacheFiles.saveCache("grid_data_5.0.3", JsonUtils.toJson(result).getBytes());
                        }

                    });
                }

            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object extra) {
                // Server errors only reach the listener; the cache and time stamp stay as they
                // were.
                listener.onError(errorInfo);
                return true;
            }

        });
    }
}
