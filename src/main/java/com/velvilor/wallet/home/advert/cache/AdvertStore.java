/*
 * Applies ad rules on top of AdvertCache: it finds a code's entry in the switch response, stores
 * and expires ad details per code, and tracks per-code daily show counts and the latest show time
 * to decide whether the android12 and android11 ads may be shown again. AdvertLoader calls
 * hasSwitch and the canShow methods when it dispatches the switch, and saveDetail and loadDetail
 * around detail requests. The record methods must be called when an ad is actually shown,
 * otherwise the limits never count. The remaining methods send analytics events or report URLs and
 * keep no state.
 */
package com.velvilor.wallet.home.advert.cache;

import android.content.Context;
import android.text.TextUtils;

import com.velvilor.wallet.bizbase.net.okhttp.request.GetRequest;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.home.advert.AdvertLoader;
import com.velvilor.wallet.home.bean.SPAdvertDetail;
import com.velvilor.wallet.home.bean.SPAdvertSwitch;
import com.velvilor.wallet.home.bean.SPHomeEntryType;
import com.velvilor.wallet.home.cache.HomeConfigCache;
import com.velvilor.wallet.home.response.SPAdvertContentsResp;
import com.velvilor.wallet.home.response.SPAdvertSwitchResp;

import java.util.List;

public class AdvertStore {
    public static void saveSwitchTime(long seconds) {
        AdvertCache.saveTimestamp(AdvertCache.KEY_SWITCH, seconds);
    }

    /**
     * Object and time are stored under KEY_DETAIL plus the ad's own code, the same key loadDetail
     * rebuilds from a requested code, and the saved time starts that code's expiry window.
     */
    public static void saveDetail(Context context, SPAdvertDetail advert) {
        AdvertCache.saveObject(context, AdvertCache.KEY_DETAIL + advert.adCode, advert);
        AdvertCache.saveTimestamp(AdvertCache.KEY_DETAIL + advert.adCode, System.currentTimeMillis());
    }

    public static SPAdvertDetail loadDetail(Context context, String code) {
        // The android12, android11 and android20 ads stay cached for 60 minutes, the others for 5 minutes
        long interval = (AdvertLoader.android12Code.equals(code)|| AdvertLoader.android11Code.equals(code)||AdvertLoader.android20Code.equals(code)) ? 3600000L : 300000L;
        // An expired time returns null even when the object is still stored, so the caller fetches
        // it again. Example: an android13 ad saved 400000 ms ago is past its 300000 ms window and
        // is reloaded, while an android12 ad of the same age is still served.
        if (AdvertCache.isExpired(AdvertCache.KEY_DETAIL + code, interval)) {
            return null;
        }

        Object advert = AdvertCache.loadObject(context, AdvertCache.KEY_DETAIL + code);

        // Anything other than an SPAdvertDetail, including a failed read, comes back as null.
        return advert instanceof SPAdvertDetail ? (SPAdvertDetail) advert : null;
    }

    private static void recordShow(Context context, String code) {
        String key = AdvertCache.KEY_SHOW + code;
        // The day's first show writes count 1 and restarts the day timestamp, so that timestamp
        // marks the first show of the day; later shows that day only increment the count.
        if (AdvertCache.isNotShownToday(key)) {
            AdvertCache.saveObject(context, key, 1);
            AdvertCache.saveTimestamp(key, System.currentTimeMillis());
        } else {
            AdvertCache.saveObject(context, key, getShowCount(context, key) + 1);
        }
        // Written on every show; checkShowLimit measures the minimum interval between shows from
        // this time.
        AdvertCache.saveTimestamp(key + "newest_time"+AdvertCache.KEY_SUFFIX_EXTEND, System.currentTimeMillis());
    }

    private static int getShowCount(Context context, String key) {
        Object count = AdvertCache.loadObject(context, key);

        // A missing count, or a stored value that is not an Integer, counts as zero.
        return count instanceof Integer ? (int) count : 0;
    }

    /**
     * Whether the advertising interface can be displayed
     * 1.Have you counted more than displaying times;
     * 2.The interval between the latest display time and this time is greater than the configuration interval
     * */
    private static boolean canShowForCode(Context context, SPAdvertSwitchResp resp, String code) {
        String key = AdvertCache.KEY_SHOW + code;

        // With no show yet today, neither the interval nor the daily limit is checked.
        if (AdvertCache.isNotShownToday(key)) {
            return true;
        } else {
            return checkShowLimit(context, resp, code, key);
        }
    }

    /**
     * Whether the show interval has passed and the show limit of the day is not reached
     */
    private static boolean checkShowLimit(Context context, SPAdvertSwitchResp resp, String code, String key) {
        String newestTime = AdvertCache.getTimestamp(key + "newest_time"+AdvertCache.KEY_SUFFIX_EXTEND);

        long lastNewestTime = 0;

        // A missing or non-numeric newest time leaves 0, meaning no recorded show.
        if(!TextUtils.isEmpty(newestTime) && TextUtils.isDigitsOnly(newestTime)) {
            lastNewestTime = Long.parseLong(AdvertCache.getTimestamp(key + "newest_time"+AdvertCache.KEY_SUFFIX_EXTEND));
        }

        SPAdvertSwitch advertSwitch = findSwitch(resp, code);

        // Once an ad has been shown today, a code with no entry in the switch response is never
        // allowed again that day.
        if(advertSwitch != null) {
            // showLimitInterTime is treated as minutes: 30 becomes 1800000 ms, which
            // HomeConfigCache.isExpired compares with the latest show time.
            if (HomeConfigCache.isExpired(lastNewestTime, (advertSwitch.showLimitInterTime * 1000 * 60))) {

                // An empty showLimit means no daily cap; otherwise it is parsed as the number of
                // shows allowed per day. Example: with a limit of 3 and 2 shows today this passes;
                // a third recorded show makes the count 3 and blocks further shows until the next
                // day.
                if(TextUtils.isEmpty(advertSwitch.showLimit)){
                    return true; //There is no display position restriction
                }
                int limit = Integer.valueOf(advertSwitch.showLimit);// How many times it can display a day
                int count = getShowCount(context, key);
                if (count < limit) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean canShowOwn(Context context, SPAdvertSwitchResp resp, String code) {
        // An empty entry code is replaced by the OWN entry type. Only a code equal to own,
        // ignoring case, can pass, and then the android12 show limits decide.
        if(TextUtils.isEmpty(code)){
            code = SPHomeEntryType.OWN.getType();
        }
        return "own".equalsIgnoreCase(code) && canShowForCode(context, resp, AdvertLoader.android12Code);
    }

    public static void recordPrimaryShow(Context context) {
        recordShow(context, AdvertLoader.android12Code);
    }

    public static boolean canShowSecondary(Context context, SPAdvertSwitchResp resp) {
        return canShowForCode(context, resp, AdvertLoader.android11Code);
    }

    public static void recordSecondaryShow(Context context) {
        recordShow(context, AdvertLoader.android11Code);
    }

    public static void reportUrl(String url) {
        if(!TextUtils.isEmpty(url)){
            // Sends a GET to the report URL with encryption and decryption enabled and a null
            // callback; empty URLs are skipped.
            new GetRequest.GetBuilder().setUrl(url).setNeedEncrypt(true).setNeedDecrypt(true).build().execute(null);
        }
    }

    public static void reportUrls(List<String> urls){
        if(urls != null && urls.size() > 0){
            for(String url : urls){// Loop report show
                AdvertStore.reportUrl(url);
            }
        }
    }

    public static String joinCodes(List<String> codes) {
        StringBuilder codeString = new StringBuilder();
        if(codes != null && codes.size() > 0) {
            // The separator goes only between items: a, b, c gives a,b,c, and a null or empty list
            // gives an empty string.
            for (int i = 0; i < codes.size(); i++) {
                codeString.append(codes.get(i));
                if (i < codes.size() - 1) {
                    codeString.append(",");
                }
            }
        }

        return codeString.toString();
    }

    private static SPAdvertSwitch findSwitch(SPAdvertSwitchResp switchResp, String code) {
        if (switchResp != null && switchResp.adCodeList != null && switchResp.adCodeList.size() > 0) {
            for (SPAdvertSwitch advertSwitch : switchResp.adCodeList) {
                // Returns the first entry whose adCode matches; code itself must not be null,
                // because equals is called on it.
                if (code.equals(advertSwitch.adCode)) {
                    return advertSwitch;
                }
            }
        }

        return null;
    }

    public static boolean hasSwitch(SPAdvertSwitchResp resp, String code) {
        return findSwitch(resp, code) != null;
    }

    public static void reportExposure(Context context, List<String> adCodes) {
        if(adCodes != null && adCodes.size() > 0) {
            for (String code : adCodes) {
                AnalyticsReporter.reportTypeExt(context, code, code);
            }
        }
    }

    public static void reportContents(Context context, List<String> adCodes, SPAdvertContentsResp resp) {
        if(adCodes != null && adCodes.size() > 0) {
            for (String code : adCodes) {
                // A null response is still reported for every code, with -1 as the result code.
                if(resp != null) {
                    AnalyticsReporter.reportTypeResponse(context, code, resp.resultCode, resp.errorCodeDes, code);
                }else{
                    AnalyticsReporter.reportTypeResponse(context, code, "-1", "resp为null", code);
                }
            }
        }
    }

    public static void reportSwitchLoad(Context context, long requestTime, SPAdvertSwitchResp resp) {
        // Only the request duration is reported; resp is not used.
        AnalyticsReporter.reportTimeExt(context, requestTime, System.currentTimeMillis(), "");
    }

    public static void reportAdvertRequest(Context context, List<String> adCodes, long requestTime, String result) {
        if(adCodes != null && adCodes.size() > 0) {
            for (String code : adCodes) {
                // Sends one failure event per requested code, with the ad detail fields left
                // empty.
                AnalyticsReporter.reportTypedAdvert(context, code, requestTime, System.currentTimeMillis(), "", "", "", "", "", result);
            }
        }
    }

    public static void reportAdvertDetail(Context context, SPAdvertDetail detail, long requestTime, String result) {
        // A null detail is reported with empty strings in every field; AdvertLoader passes null
        // when a successful response carries no contents.
        AnalyticsReporter.reportTypedAdvert(context, detail == null?"": detail.adCode, requestTime, System.currentTimeMillis(), detail == null?"": detail.getImgUrl(), detail == null?"": detail.landingUrl, detail == null?"": detail.adCode, detail == null?"": detail.contentId, detail == null?"": detail.contentName, result);
    }
}
