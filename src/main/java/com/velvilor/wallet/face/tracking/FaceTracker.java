/*
 * Sends face-verification analytics events. Each static method builds a fresh HashMap of string
 * attributes from its arguments and hands it to AnalyticsReporter.sendEventAsync, under an event
 * name read from FacePageNames and always with 1 as the last argument. Every method sets
 * page_name, content and type, and the result methods also set ResposeCode and ResposeMessage,
 * keys used exactly as written here. The two dialog methods take buttonType as a free string,
 * while the others derive it from isFromNative. No state is kept between calls, so the methods can
 * be called in any order.
 */
package com.velvilor.wallet.face.tracking;

import android.content.Context;

import com.velvilor.wallet.framework.analytics.AnalyticsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 活体检测打点
 */
public class FaceTracker {

    /**
     * type is stored through String.valueOf, so a face type of -1 becomes the text -1. A null
     * pageName, content or buttonType goes into the map as a null value, which HashMap permits.
     */
    public static void trackCatDialogFace(Context context, String pageName, String content, int type, String buttonType) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("page_name", pageName);
        map.put("content", content);
        map.put("type", String.valueOf(type));
        map.put("buttonType", buttonType);
        AnalyticsReporter.sendEventAsync(context, FacePageNames.catDialogFace, map, 1);

    }


    /**
     * Same attributes as trackCatDialogFace, filed under FacePageNames.dialogFaceauth instead.
     */
    public static void trackDialogFaceauth(Context context, String pageName, String content, int type, String buttonType) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("page_name", pageName);
        map.put("content", content);
        map.put("type", String.valueOf(type));
        map.put("buttonType", buttonType);
        AnalyticsReporter.sendEventAsync(context, FacePageNames.dialogFaceauth, map, 1);

    }


    //查询是否做过活体
    public static void trackFaceQueryFaceAuth(Context context, String pageName, String content, int type, boolean isFromNative) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("page_name", pageName);
        map.put("content", content);
        map.put("type", String.valueOf(type));
        // buttonType is added only when isFromNative is true, always with the fixed value Native;
        // when false the key is absent rather than empty.
        if (isFromNative) {
            map.put("buttonType", "Native");
        }
        AnalyticsReporter.sendEventAsync(context, FacePageNames.faceQueryFaceAuth, map, 1);

    }

    //查询是否做过活体结果
    public static void trackFaceQueryFaceAuthResult(Context context, String pageName, String responseCode, String responseMessage, String content, int type, boolean isFromNative) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("page_name", pageName);
        // responseCode and responseMessage land under ResposeCode and ResposeMessage, the key
        // spelling this class uses for every result event.
        map.put("ResposeCode", responseCode);
        map.put("ResposeMessage", responseMessage);
        map.put("content", content);
        map.put("type", String.valueOf(type));
        if (isFromNative) {
            map.put("buttonType", "Native");
        }
        AnalyticsReporter.sendEventAsync(context, FacePageNames.faceQueryFaceAuthResult, map, 1);

    }


    //一键实名
    public static void trackFaceLiveRealName(Context context, String pageName, String content, int type, boolean isFromNative) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("page_name", pageName);
        map.put("content", content);
        map.put("type", String.valueOf(type));
        if (isFromNative) {
            map.put("buttonType", "Native");
        }
        AnalyticsReporter.sendEventAsync(context, FacePageNames.faceLiveRealName, map, 1);

    }

    //一键实名结果
    public static void trackFaceLiveRealNameResult(Context context, String pageName, String responseCode, String responseMessage, String content, int type, boolean isFromNative) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("page_name", pageName);
        map.put("ResposeCode", responseCode);
        map.put("ResposeMessage", responseMessage);
        map.put("content", content);
        map.put("type", String.valueOf(type));
        if (isFromNative) {
            map.put("buttonType", "Native");
        }
        AnalyticsReporter.sendEventAsync(context, FacePageNames.faceLiveRealNameResult, map, 1);
    }

    /**
     * SPAgreementActivity calls this on its submit tap, passing its class simple name as pageName,
     * the ticket as content, the face type and isWalletInner as isFromNative.
     */
    public static void trackFaceauthNext(Context context, String pageName, String content, int type, boolean isFromNative) {

        final Map<String, String> map = new HashMap<String, String>();

        map.put("page_name", pageName);
        map.put("content", content);
        map.put("type", String.valueOf(type));
        if (isFromNative) {
            map.put("buttonType", "Native");
        }

        AnalyticsReporter.sendEventAsync(context, FacePageNames.faceauthNext, map, 1);
    }

    // 活体校验页面
    public static void trackBioassayAuthentication(Context context, String pageName, String content, int type, boolean isFromNative) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("page_name", pageName);
        map.put("content", content);
        map.put("type", String.valueOf(type));
        if (isFromNative) {
            map.put("buttonType", "Native");
        }

        AnalyticsReporter.sendEventAsync(context, FacePageNames.bioassayAuthentication, map, 1);
    }

    // 校验结果
    public static void trackBioassayAuthenticationRes(Context context, String pageName, String responseCode, String responseMessage, String content, int type, boolean isFromNative) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("page_name", pageName);
        map.put("ResposeCode", responseCode);
        map.put("ResposeMessage", responseMessage);
        map.put("content", content);
        map.put("type", String.valueOf(type));
        if (isFromNative) {
            map.put("buttonType", "Native");
        }

        AnalyticsReporter.sendEventAsync(context, FacePageNames.bioassayAuthenticationRes, map, 1);
    }

    // 人脸识别
    public static void trackBioassayDiscern(Context context, String pageName, String content, int type, boolean isFromNative) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("page_name", pageName);
        map.put("content", content);
        map.put("type", String.valueOf(type));
        if (isFromNative) {
            map.put("buttonType", "Native");
        }

        AnalyticsReporter.sendEventAsync(context, FacePageNames.bioassayDiscern, map, 1);
    }

    // 人脸识别结果
    public static void trackBioassayDiscernRes(Context context, String pageName, String responseCode, String responseMessage, String content, int type, boolean isFromNative) {
        // Each result method differs from its request counterpart only by the two response keys
        // and the event name, for example trackBioassayDiscernRes against trackBioassayDiscern.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("page_name", pageName);
        map.put("ResposeCode", responseCode);
        map.put("ResposeMessage", responseMessage);
        map.put("content", content);
        map.put("type", String.valueOf(type));
        if (isFromNative) {
            map.put("buttonType", "Native");
        }

        AnalyticsReporter.sendEventAsync(context, FacePageNames.bioassayDiscernRes, map, 1);
    }
}
