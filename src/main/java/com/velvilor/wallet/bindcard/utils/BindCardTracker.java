/*
 * Static helpers that report steps of the bind-card flow to AnalyticsReporter. Each tracker builds
 * a new map with the page name under both "page_name" and "page" and the source. The three result
 * events also add a response code and message. The map is sent asynchronously under an event name
 * read from TrackNames at call time. joinKeys is a separate helper that builds underscore-joined
 * keys.
 */
package com.velvilor.wallet.bindcard.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velvilor.wallet.framework.analytics.AnalyticsReporter;

import java.util.HashMap;
import java.util.Map;

public class BindCardTracker {

    public static void trackAddCard(Context context, String pageName, String source) {
        // HashMap accepts null, so a null page name or source is stored as a null value rather
        // than failing here.
        Map<String, String> map = new HashMap<>();
        map.put("page_name", pageName);
        map.put("source", source);
        map.put("page", pageName);
        // The last argument varies by event: the three trackNextStep methods pass 2, trackBindCard
        // passes 1 and every other tracker passes 3.
        AnalyticsReporter.sendEventAsync(context, TrackNames.addCardPage, map, 3);
    }

    public static void trackNextStep1(Context context, String pageName, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("page_name", pageName);
        map.put("source", source);
        map.put("page", pageName);
        AnalyticsReporter.sendEventAsync(context, TrackNames.nextStep1, map, 2);
    }


    public static void trackCheckCardBin(Context context, String pageName, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("page_name", pageName);
        map.put("source", source);
        map.put("page", pageName);
        AnalyticsReporter.sendEventAsync(context, TrackNames.checkCardBinPage, map, 3);
    }

    public static void trackCheckCardBinResult(Context context, String pageName, String responseCode, String responseMessage, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("page_name", pageName);
        map.put("page", pageName);
        map.put("source", source);
        // The keys are sent with the spelling "ResposeCode" and "ResposeMessage", and
        // trackPresignResult and trackBindCard use the same spelling, so keep them identical
        // across result events.
        map.put("ResposeCode", responseCode);
        map.put("ResposeMessage", responseMessage);
        AnalyticsReporter.sendEventAsync(context, TrackNames.checkCardBinResultPage, map, 3);
    }

    public static void trackNextStep2(Context context, String pageName, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("page_name", pageName);
        map.put("source", source);
        map.put("page", pageName);
        AnalyticsReporter.sendEventAsync(context, TrackNames.nextStep2, map, 2);
    }

    public static void trackPresign(Context context, String pageName, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("page_name", pageName);
        map.put("source", source);
        map.put("page", pageName);
        AnalyticsReporter.sendEventAsync(context, TrackNames.presignPage, map, 3);
    }

    public static void trackPresignResult(Context context, String pageName, String responseCode, String responseMessage, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("page_name", pageName);
        map.put("source", source);
        map.put("page", pageName);
        map.put("ResposeCode", responseCode);
        map.put("ResposeMessage", responseMessage);
        AnalyticsReporter.sendEventAsync(context, TrackNames.presignResultPage, map, 3);
    }

    public static void trackNextStep3(Context context, String pageName, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("page_name", pageName);
        map.put("source", source);
        map.put("page", pageName);
        AnalyticsReporter.sendEventAsync(context, TrackNames.nextStep3, map, 2);
    }

    public static void trackBindCard(Context context, String pageName, String responseCode, String responseMessage, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("page_name", pageName);
        map.put("page", pageName);
        map.put("source", source);
        map.put("ResposeCode", responseCode);
        map.put("ResposeMessage", responseMessage);
        AnalyticsReporter.sendEventAsync(context, TrackNames.bindCardPage, map, 1);
    }

    /**
     * The two OCR trackers send the same three keys as trackAddCard; only the event name differs.
     */
    public static void trackOcr(Context context, String pageName, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("page_name", pageName);
        map.put("source", source);
        map.put("page", pageName);
        AnalyticsReporter.sendEventAsync(context, TrackNames.ocrPage, map, 3);
    }

    public static void trackOcrNextStep1(Context context, String pageName, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("page_name", pageName);
        map.put("source", source);
        map.put("page", pageName);
        AnalyticsReporter.sendEventAsync(context, TrackNames.ocrNextStep1, map, 3);
    }

    /**
     * Joins the non-empty parts with underscores. The separator goes before the second, third and
     * fourth parts but never before the first, so a missing first part leaves a leading
     * underscore. For example, ("a", null, "c", "d") gives "a_c_d", ("", "b", "c", null) gives
     * "_b_c", and four empty parts give an empty string.
     */
    public static String joinKeys(String first, String second, String third, String fourth) {
        StringBuffer stringBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(first)) {
            stringBuffer.append(first);
        }
        if (!TextUtils.isEmpty(second)) {
            stringBuffer.append("_");
            stringBuffer.append(second);
        }
        if (!TextUtils.isEmpty(third)) {
            stringBuffer.append("_");
            stringBuffer.append(third);
        }
        if (!TextUtils.isEmpty(fourth)) {
            stringBuffer.append("_");
            stringBuffer.append(fourth);
        }
        return stringBuffer.toString();
    }
}
