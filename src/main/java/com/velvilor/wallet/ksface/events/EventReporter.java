/*
 * Sends face-verification analytics events asynchronously through
 * AnalyticsReporter.sendEventAsync. Every method builds a fresh string map holding page_name,
 * content and type. The result variants also add ResposeCode and ResposeMessage. buttonType is
 * added as Native only when isAutoExposure is true. The methods share no state, so they can be
 * called in any order.
 */
package com.velvilor.wallet.ksface.events;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.velvilor.wallet.framework.analytics.AnalyticsReporter;

public class EventReporter {


    /**
     * SPAgreementActivity calls this from its submit button, passing its simple class name, the
     * ticket as content, the flow type and its is_wallet_inner flag.
     */
    public static void reportFaceAuthNext(Context context, String pageName, String content, int type, boolean isAutoExposure) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("page_name", pageName);
        attrs.put("content", content);
        // type is stored as its decimal text, so a type of 3 is sent as "3", and the default -1
        // read by SPAgreementActivity arrives as "-1".
        attrs.put("type", String.valueOf(type));
        // HashMap accepts null values, so a null pageName or content still goes into the map as a
        // null entry. When the flag is false, the buttonType key is left out entirely rather than
        // set to another value.
        if (isAutoExposure) {
            attrs.put("buttonType", "Native");
        }
        AnalyticsReporter.sendEventAsync(context, EventNames.faceAuthNext, attrs, 1);
    }


    /**
     * Same attribute layout as reportFaceAuthNext, sent under the bioassayAuthentication name.
     */
    public static void reportBioassayAuthentication(Context context, String pageName, String content, int type, boolean isAutoExposure) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("page_name", pageName);
        attrs.put("content", content);
        attrs.put("type", String.valueOf(type));
        if (isAutoExposure) {
            attrs.put("buttonType", "Native");
        }
        AnalyticsReporter.sendEventAsync(context, EventNames.bioassayAuthentication, attrs, 1);
    }


    /**
     * In the result variant, code and message go under the ResposeCode and ResposeMessage keys
     * exactly as spelled, so anything reading these events must match that spelling.
     */
    public static void reportBioassayAuthenticationResult(Context context, String pageName, String code, String message, String content, int type, boolean isAutoExposure) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("page_name", pageName);
        attrs.put("ResposeCode", code);
        attrs.put("ResposeMessage", message);
        attrs.put("content", content);
        attrs.put("type", String.valueOf(type));
        if (isAutoExposure) {
            attrs.put("buttonType", "Native");
        }
        AnalyticsReporter.sendEventAsync(context, EventNames.bioassayAuthenticationResult, attrs, 1);
    }

    public static void reportBioassayDiscern(Context context, String pageName, String content, int type, boolean isAutoExposure) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("page_name", pageName);
        attrs.put("content", content);
        attrs.put("type", String.valueOf(type));
        if (isAutoExposure) {
            attrs.put("buttonType", "Native");
        }
        AnalyticsReporter.sendEventAsync(context, EventNames.bioassayDiscern, attrs, 1);
    }


    /**
     * Result counterpart of reportBioassayDiscern, carrying the same five attributes as
     * reportBioassayAuthenticationResult plus the optional buttonType.
     */
    public static void reportBioassayDiscernResult(Context context, String pageName, String code, String message, String content, int type, boolean isAutoExposure) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("page_name", pageName);
        attrs.put("ResposeCode", code);
        attrs.put("ResposeMessage", message);
        attrs.put("content", content);
        attrs.put("type", String.valueOf(type));
        if (isAutoExposure) {
            attrs.put("buttonType", "Native");
        }
        AnalyticsReporter.sendEventAsync(context, EventNames.bioassayDiscernResult, attrs, 1);
    }


    /**
     * Request-side report for the real-name liveness step, with the same keys as
     * reportFaceAuthNext.
     */
    public static void reportFaceLiveRealName(Context context, String pageName, String content, int type, boolean isAutoExposure) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("page_name", pageName);
        attrs.put("content", content);
        attrs.put("type", String.valueOf(type));
        if (isAutoExposure) {
            attrs.put("buttonType", "Native");
        }
        AnalyticsReporter.sendEventAsync(context, EventNames.faceLiveRealName, attrs, 1);
    }

    /**
     * Result counterpart of reportFaceLiveRealName, with the response code and message added.
     */
    public static void reportFaceLiveRealNameResult(Context context, String pageName, String code, String message, String content, int type, boolean isAutoExposure) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("page_name", pageName);
        attrs.put("ResposeCode", code);
        attrs.put("ResposeMessage", message);
        attrs.put("content", content);
        attrs.put("type", String.valueOf(type));
        if (isAutoExposure) {
            attrs.put("buttonType", "Native");
        }
        AnalyticsReporter.sendEventAsync(context, EventNames.faceLiveRealNameResult, attrs, 1);
    }


    /**
     * The request and result reports for the face-auth query use the same two layouts as the other
     * pairs.
     */
    public static void reportFaceQueryFaceAuth(Context context, String pageName, String content, int type, boolean isAutoExposure) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("page_name", pageName);
        attrs.put("content", content);
        attrs.put("type", String.valueOf(type));
        if (isAutoExposure) {
            attrs.put("buttonType", "Native");
        }
        AnalyticsReporter.sendEventAsync(context, EventNames.faceQueryFaceAuth, attrs, 1);
    }

    public static void reportFaceQueryFaceAuthResult(Context context, String pageName, String code, String message, String content, int type, boolean isAutoExposure) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("page_name", pageName);
        attrs.put("ResposeCode", code);
        attrs.put("ResposeMessage", message);
        attrs.put("content", content);
        attrs.put("type", String.valueOf(type));
        if (isAutoExposure) {
            attrs.put("buttonType", "Native");
        }
        AnalyticsReporter.sendEventAsync(context, EventNames.faceQueryFaceAuthResult, attrs, 1);
    }

}
