/*
 * Requests ads and hands the result to a caller's callback, tracking apply and receive events
 * along the way. onLoad gets a request from AdRequestFactory's provider. On success it wraps the
 * first result in an AdDelegate and passes it to onAdLoaded; an empty response or a request error
 * goes to onReportEvent instead. A static AdCache maps integer keys to objects, so other
 * components, such as the reward activity, can fetch and drop an entry by key.
 */
package com.qx.wuji.ad.cds.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.base.log.LogUtils;
import com.qx.wuji.ad.adsdk.AdRequestParams;
import com.qx.wuji.ad.cds.api.AdCallback;
import com.qx.wuji.ad.cds.api.AdLoadCallback;
import com.qx.wuji.ad.cds.api.EventListener2;
import com.qx.wuji.ad.cds.entity.WujiAdResponseBean;
import com.qx.wuji.ad.cds.request.AdReportUtils;
import com.qx.wuji.ad.cds.request.AdRequestListener;
import com.qx.wuji.ad.cds.request.provider.AdRequest;
import com.qx.wuji.ad.cds.request.provider.AdRequestFactory;
import com.qx.wuji.ad.cds.utils.AdConfigUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *  广告信息请求实现, 结果缓存
 */
public class AdLoader implements AdLoadCallback {
    /**
     * Static, so the entries are shared by all AdLoader instances and outlive any one of them.
     */
    private static AdCache cache = new AdCache();
    private EventListener2 statsListener;
    private Context context;

    /**
     *  广告信息存取，通过key获取缓存对象
     */
    public static Object get(int key) {
        return cache.get(key);
    }

    public static void remove(int key) {
        cache.remove(key);
    }

    private static class AdCache {
        private Map<Integer, Object> map = new HashMap<>();

        Object get(int key) {
            return map.get(key);
        }

        public void remove(int key) {
            map.remove(key);
        }
    }

    public AdLoader(Context context) {
        // Config is initialized with the given context before any request is made.
        AdConfigUtils.init(context);
        this.context = context;
    }

    @Override
    public void onLoad(@NonNull AdRequestParams params, @NonNull AdCallback callback) {
        // Apply is tracked before validation, so even a rejected call counts as an apply.
        trackEvent("minipro_jlad_apply", null);
        // Despite @NonNull, nulls are checked here: the call is logged and tracked as a failed
        // receive, and no callback is made.
        if (params == null || callback == null) {
            String msg = String.format("params null: %s, listener null: %s", params == null, callback == null);
            LogUtils.e(msg);
            Map<String, String> data = new HashMap<>();
            data.put("success", String.valueOf(false));
            data.put("msg", msg);
            trackEvent("minipro_jlad_receive", data);
        } else {
            AdRequest adRequest = AdRequestFactory.getProvider().createRequest(context, params);
            adRequest.setListener(new AdRequestListener() {
                @Override
                public void onSuccess(@NonNull WujiAdResponseBean response) {
                    // getFirstItem decides success; when it is non-null, result.get(0) is what
                    // gets wrapped and delivered.
                    WujiAdResponseBean.ResultBean.ItemBean itemBean = AdReportUtils.getFirstItem(response);
                    Map<String, String> data = new HashMap<>();
                    if (itemBean == null) {
                        data.put("success", String.valueOf(false));
                        data.put("msg", "onAdLoadSuccess but response null");
                        // An empty response goes to onReportEvent with a fixed code and never
                        // reaches onAdLoaded.
                        callback.onReportEvent("201000", "onAdLoadSuccess but adsResult null");
                    } else {
                        data.put("success", String.valueOf(true));
                        final AdDelegate ad = new AdDelegate(response.result.get(0));
                        // The ad's parameters are added to the receive event's data.
                        AdReportUtils.putAdParams(ad.getAdInfo(), data);
                        callback.onAdLoaded(ad);
                    }
                    trackEvent("minipro_jlad_receive", data);
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    // The error code and message are forwarded unchanged before the failed receive
                    // is tracked.
                    callback.onReportEvent(errCode, errMsg);
                    Map<String, String> data = new HashMap<>();
                    data.put("success", String.valueOf(false));
                    data.put("msg", errMsg);
                    trackEvent("minipro_jlad_receive", data);
                }
            });
            // The listener is set before load, so both outcomes reach it.
            adRequest.load();
        }
    }

    /**
     *  事件上报
     */
    private void trackEvent(String event, Map<String, String> data) {
        // Events are dropped when no stats listener is set.
        if (statsListener != null) {
            statsListener.onEvent(event, data);
        }
    }
}
