/*
 * Sends tracking GET requests for an ad event: the URL list stored under the event tag is taken
 * from the response-level dc map and from the current item's subDc map, and each non-empty URL
 * gets one request with the platform user agent. Nothing is sent unless the element info, its
 * result and its result item are all present.
 */
package com.pelrevan.ad;

import android.text.TextUtils;

import com.qx.wuji.ad.cds.entity.WujiAdResponseBean.ResultBean;
import com.qx.wuji.pms.network.HttpClientHelper;

import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class AdTrackingUtils {

    private static void sendTrackingRequest(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // The http.agent system property holds the platform's default user-agent string.
        builder.header("User-Agent", System.getProperty("http.agent"));
        HttpClientHelper.sendRequest(builder.build());
    }

    public static void reportDc(String dcTag, WujiAdElementInfo elementInfo) {
        if (elementInfo != null) {
            ResultBean result = elementInfo.getAdsResult();
            if (result != null) {
                ResultBean.ItemBean item = elementInfo.getResultItem();
                if (item != null) {
                    reportDcUrls(dcTag, result.dc);
                    reportDcUrls(dcTag, item.subDc);
                }
            }
        }
    }

    /**
     * Only the list stored under dcTag is sent; a null map, missing key or empty list sends
     * nothing.
     */
    public static void reportDcUrls(String dcTag, Map<String, List<ResultBean.DcUrlBean>> dcs) {
        if (dcs != null) {
            reportUrls(dcs.get(dcTag));
        }
    }

    private static void reportUrls(List<ResultBean.DcUrlBean> urls) {
        if (urls != null && urls.size() > 0) {
            for (ResultBean.DcUrlBean url : urls) {
                if (url != null && !TextUtils.isEmpty(url.url)) {
                    sendTrackingRequest(url.url);
                }
            }
        }
    }
}
