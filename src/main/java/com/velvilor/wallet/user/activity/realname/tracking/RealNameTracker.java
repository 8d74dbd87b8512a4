/*
 * Static helpers that report real-name verification steps to AnalyticsReporter asynchronously.
 * Each method builds a fresh map and stores the page name under both page_name and page. The
 * result events also add ResposeCode and ResposeMessage. Each map is sent under one name from
 * RealNameEvents with the same trailing argument 3. No state is kept between calls, so they can be
 * called in any order.
 */
package com.velvilor.wallet.user.activity.realname.tracking;

import android.content.Context;

import com.velvilor.wallet.framework.analytics.AnalyticsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证埋点
 */
public class RealNameTracker {

    /**
     * 认证入口
     */
    public static void trackEnter(Context context, String page_name, String responseCode, String responseMessage) {
        // The key spelling ResposeCode is sent as written, so renaming it changes the field that
        // gets reported.
        Map<String, String> builder = new HashMap<>();
        builder.put("page_name", page_name);
        builder.put("page", page_name);
        builder.put("ResposeCode", responseCode);
        builder.put("ResposeMessage", responseMessage);
        AnalyticsReporter.sendEventAsync(context, RealNameEvents.eventEnter, builder, 3);
    }

    /**
     * 上传身份信息
     */
    public static void trackIdUpload(Context context, String page_name) {
        // Upload events carry only the page name, with no response fields.
        Map<String, String> builder = new HashMap<>();
        builder.put("page_name", page_name);
        builder.put("page", page_name);
        AnalyticsReporter.sendEventAsync(context, RealNameEvents.eventIdUpload, builder, 3);
    }

    /**
     * 信息上传结果
     */
    public static void trackIdUploadResult(Context context, String page_name, String responseCode, String responseMessage) {
        // Same payload shape as trackEnter, sent under the upload-result event.
        Map<String, String> builder = new HashMap<>();
        builder.put("page_name", page_name);
        builder.put("page", page_name);
        builder.put("ResposeCode", responseCode);
        builder.put("ResposeMessage", responseMessage);
        AnalyticsReporter.sendEventAsync(context, RealNameEvents.eventIdUploadResult, builder, 3);
    }

    /**
     * 正面身份证点击
     */
    public static void trackFrontClick(Context context, String page_name) {
        // HashMap accepts null values, so a null page name goes into the map as it is.
        Map<String, String> builder = new HashMap<>();
        builder.put("page_name", page_name);
        builder.put("page", page_name);
        AnalyticsReporter.sendEventAsync(context, RealNameEvents.eventFrontClick, builder, 3);
    }

    /**
     * 正面身份证上传结果
     */
    public static void trackFrontResult(Context context, String page_name, String responseCode, String responseMessage) {
        // Result of the front-side upload; the code and message are passed through unchanged.
        Map<String, String> builder = new HashMap<>();
        builder.put("page_name", page_name);
        builder.put("page", page_name);
        builder.put("ResposeCode", responseCode);
        builder.put("ResposeMessage", responseMessage);
        AnalyticsReporter.sendEventAsync(context, RealNameEvents.eventFrontResult, builder, 3);
    }


    /**
     * 背面身份证上传
     */
    public static void trackReverseUpload(Context context, String page_name) {
        // The reverse-side upload carries only the page name.
        Map<String, String> builder = new HashMap<>();
        builder.put("page_name", page_name);
        builder.put("page", page_name);
        AnalyticsReporter.sendEventAsync(context, RealNameEvents.eventReverseUpload, builder, 3);
    }

    /***
     * 调用身份证拍摄
     */
    public static void trackIdCardPic(Context context, String page_name) {
        // Reported when the card camera is invoked, with the page name only.
        Map<String, String> builder = new HashMap<>();
        builder.put("page_name", page_name);
        builder.put("page", page_name);
        AnalyticsReporter.sendEventAsync(context, RealNameEvents.eventIdCardPic, builder, 3);
    }

    /**
     * 点击
     */
    public static void trackClick(Context context, String page_name) {
        // Generic click event with the page name only.
        Map<String, String> builder = new HashMap<>();
        builder.put("page_name", page_name);
        builder.put("page", page_name);
        AnalyticsReporter.sendEventAsync(context, RealNameEvents.eventClick, builder, 3);
    }

    /**
     * 下一步
     */
    public static void trackNextStep(Context context, String page_name) {
        // SPNoRealNameUploadUserinfoActivity calls this on each Next tap, passing its simple class
        // name as the page.
        Map<String, String> builder = new HashMap<>();
        builder.put("page_name", page_name);
        builder.put("page", page_name);
        AnalyticsReporter.sendEventAsync(context, RealNameEvents.eventNextStep, builder, 3);
    }
}
