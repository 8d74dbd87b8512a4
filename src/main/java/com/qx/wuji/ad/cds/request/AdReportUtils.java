/*
 * Gathers an ad result's tracking URLs for one action name from the result's dc map and from each
 * item's subDc map, fills their macros from the given info and sends each as a request. It also
 * reads the first item of a response and copies an ad's id, template and action type into a
 * parameter map.
 */
package com.qx.wuji.ad.cds.request;

import com.qx.wuji.ad.cds.api.AdInfo;
import com.qx.wuji.ad.cds.entity.WujiAdResponseBean;
import com.qx.wuji.ad.cds.entity.WujiAdResponseBean.ResultBean;
import com.qx.wuji.ad.cds.macro.ActionInfo;
import com.qx.wuji.ad.cds.macro.MacroHolder;
import com.qx.wuji.ad.cds.macro.MacroUtils;
import com.qx.wuji.ad.cds.macro.VideoInfo;
import com.qx.wuji.pms.network.HttpClientHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/** Fires an ad's tracking URLs for an action, with their macros filled from the action's info. */
public class AdReportUtils {
    public static void report(String action, ResultBean result, Object info) {
        if (result == null) {
            return;
        }
        List<ResultBean.DcUrlBean> urls = new ArrayList<>();
        // Result-level URLs come first, then those of each item in list order. A URL listed in
        // both places is sent twice, since nothing removes duplicates.
        if (result.dc != null && result.dc.get(action) != null) {
            urls.addAll(result.dc.get(action));
        }
        if (result.item != null) {
            for (ResultBean.ItemBean item : result.item) {
                if (item.subDc != null && item.subDc.get(action) != null) {
                    urls.addAll(item.subDc.get(action));
                }
            }
        }
        for (ResultBean.DcUrlBean dc : urls) {
            // Null entries and empty URLs are skipped, so one bad entry does not stop the
            // remaining sends.
            if (dc == null || dc.url == null || dc.url.isEmpty()) {
                continue;
            }
            String url = dc.url;
            // The macro provider is chosen by the info's type. Any other info, null included,
            // leaves the URL as it is.
            if (info instanceof ActionInfo) {
                url = MacroUtils.replaceMacros(url, new MacroHolder.ActionMacroProvider(), info);
            } else if (info instanceof VideoInfo) {
                url = MacroUtils.replaceMacros(url, new MacroHolder.VideoMacroProvider(), info);
            }
            // Request.Builder.url throws IllegalArgumentException on an unparsable URL; that
            // exception leaves report and the remaining URLs are not sent.
            HttpClientHelper.sendRequest(new Request.Builder().url(url).build());
        }
    }

    public static ResultBean.ItemBean getFirstItem(WujiAdResponseBean response) {
        if (response == null || response.result == null || response.result.isEmpty()) {
            return null;
        }
        // Only the first result's first item is read; a missing or empty item list gives null.
        List<ResultBean.ItemBean> items = response.result.get(0).item;
        return items == null || items.isEmpty() ? null : items.get(0);
    }

    public static void putAdParams(AdInfo info, Map<String, String> params) {
        // Existing keys are overwritten, and the action type is stored as its decimal text.
        params.put("adId", info.getAdId());
        params.put("template", info.getType());
        params.put("action", String.valueOf(info.getActionType()));
    }
}
