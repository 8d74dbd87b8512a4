/*
 * Fills the home header by first replaying a cached SPApplicationResp and then, when due, asking
 * the server through ConfigInfoRequest. The cache-read callback decides whether to refresh, using
 * HOME_HEAD_TIME_KEY, the two-hour headCacheMillis window and the cached flag. With no readable
 * cache, it builds a default response, sorts its elements into three lists and requests with an
 * empty timestamp. A server reply with a non-empty elementList is delivered, time-stamped and
 * written back as JSON under head_data_5.0.3, all on the callback thread.
 */
package com.velvilor.wallet.home.homepage.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.net.async.CacheNetCall;
import com.velvilor.core.net.async.JsonCallback;
import com.velvilor.core.util.JsonUtils;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.net.cache.CacheFiles;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.velvilor.wallet.home.bean.SPSettingType;
import com.velvilor.wallet.home.cache.HomeConfigCache;
import com.velvilor.wallet.home.homepage.bean.SPApplicationBean;
import com.velvilor.wallet.home.homepage.bean.SPApplicationResp;
import com.velvilor.wallet.home.homepage.contract.HomeCallbacks;
import com.velvilor.wallet.home.manager.DefaultHomeDataProvider;
import com.velvilor.wallet.home.request.ConfigInfoRequest;

/**
 * Loads the home header applications, first from the local cache and then from the server.
 */

public class HeadDataLoader implements HomeCallbacks.DataRequest {

    private int youthModel;

    public HeadDataLoader(int youthModel) {
        this.youthModel = youthModel;
    }

    @Override
    public void request(final ResponseListener listener) {
        CacheNetCall call = new CacheNetCall(CacheFiles.getCacheFilePath("head_data_5.0.3"), null);
        call.execute(new JsonCallback<SPApplicationResp>() {

            @Override
            public void onSuccess(@NonNull SPApplicationResp result, Object extra) {
                onHeadLoaded(result, extra);
            }

            @SuppressWarnings("unchecked")
            public void onHeadLoaded(@NonNull SPApplicationResp result, Object extra) {
                listener.onResponse(result);
                String timeStr = StoreFactory.globalStore().get("HOME_HEAD_TIME_KEY");
                // Refreshes when no time is stored, when the stored time is older than
                // headCacheMillis (stored 08:00 and now 10:01 give 121 min > 120), or when the
                // cached flag is false. flag is read only when the first two tests fail, and then
                // resultObject must not be null.
                if (TextUtils.isEmpty(timeStr) || HomeConfigCache.isExpired(Long.parseLong(timeStr), HomeConfigCache.headCacheMillis)
                        || !result.resultObject.flag) {
                    // The cached timestamp is sent only if a fetch time was stored; otherwise an
                    // empty string is sent, as on the error path.
                    String newTimeStr = TextUtils.isEmpty(timeStr) ? "" : String.valueOf(result.resultObject.timestamp);
                    requestHead(newTimeStr, youthModel, listener);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onError(@NonNull ErrorInfo errorInfo, Object extra) {
                super.onError(errorInfo, extra);
                SPApplicationResp data = DefaultHomeDataProvider.getInstance().createDefaultApplicationResp();
                // If the default has no elements, neither the listener nor the server is called.
                if (data.resultObject.elementList.size() > 0) {
                    for (SPApplicationBean spApplicationBean : data.resultObject.elementList) {
                        // Each element goes to exactly one list by pageType: WALLET_INDEX to
                        // listHeader, WALLET_MONEY to listAlipay and anything else to listPay. A
                        // null pageType throws.
                        if (spApplicationBean.pageType.equals(SPSettingType.WALLET_INDEX.name())) {
                            data.resultObject.listHeader.add(spApplicationBean);
                        } else if (spApplicationBean.pageType.equals(SPSettingType.WALLET_MONEY.name())) {
                            data.resultObject.listAlipay.add(spApplicationBean);
                        } else {
                            data.resultObject.listPay.add(spApplicationBean);
                        }
                    }
                    listener.onResponse(data);
                    requestHead("", youthModel, listener);
                }
            }

        });
    }

    private void requestHead(String timestamp, int youthModel, final ResponseListener listener) {
        ConfigInfoRequest request = new ConfigInfoRequest();
        request.addParam("timestamp", timestamp);
        request.addParam("youthModel", youthModel);
        if (ServiceManager.getInstance().getAuthService() != null) {
            LoginResult loginResp = ServiceManager.getInstance().getAuthService().getUserInfo();
            if (loginResp != null) request.addParam("outToken", loginResp.getOutToken());
        }
        request.buildNetCall().execute(new GenericNetCallback<SPApplicationResp>() {

            @Override
            public void onSuccess(@NonNull SPApplicationResp result, Object extra) {
                handleHeadResponse(result, extra);
            }

            @SuppressWarnings("unchecked")
            public void handleHeadResponse(@NonNull SPApplicationResp result, Object extra) {
                // Replies without elements are dropped, leaving the previous cache and time stamp
                // in place.
                if (result.resultObject != null && result.resultObject.elementList != null
                        && result.resultObject.elementList.size() > 0) {

                    listener.onResponse(result);
                    // Unlike the grid loader, the time stamp and cache file are written here on
                    // the callback thread, after the listener has the result.
                    StoreFactory.globalStore().set("HOME_HEAD_TIME_KEY", String.valueOf(System.currentTimeMillis()));
                    result.version = "5.0.3";
                    CacheFiles.saveCache("head_data_5.0.3", JsonUtils.toJson(result).getBytes());

                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object extra) {
                listener.onError(errorInfo);
                return true;
            }

        });
    }
}
