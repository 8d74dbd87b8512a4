/*
 * Builds JSON tracking packets and hands them to DotUploader. startSession stores the common
 * parameters as a JSON string in Prefs, uploads a session packet, then records the session start
 * time and id. buildEventJson and buildSessionJson start from those stored parameters and add
 * their own fields, and trackEvent adds caller properties before uploading. setUploadEnv switches
 * AggregateConfig between the test and live gateways.
 */
package com.zaltedex.aggregate.tracking;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaltedex.aggregate.app.OrderInfo;
import com.zaltedex.aggregate.core.AggregateLog;

/**
 * data 数据上传工具类
 *
 */
public class EventTracker {

    /*@param context
     * @param eventId
     * @param eventProps 用于满足用户自定义扩展事件属性
     */
    public static void trackEvent(Context context, String eventId, Map<String, String> eventProps) {
        // Nothing is built or sent without a context and a connected network.
        if (context == null || !LocationHelper.isNetworkAvailable(context)) {
            return;
        }
        try {
            JSONObject eventJson = buildEventJson(context, eventId);
            // buildEventJson returns null when the stored parameters can't be parsed; the
            // properties are then skipped.
            if (null != eventProps && null != eventJson) {
                JSONObject propsJson = new JSONObject();
                for (Map.Entry<String, String> entry : eventProps.entrySet()) {
                    //如果是空字符串，则赋值null
                    propsJson.put(entry.getKey(), TextUtils.isEmpty(entry.getValue()) ? null : entry.getValue());
                }
                eventJson.put("event_properties", propsJson);//扩展事件属性
            }
            DotUploader.upload(context, eventJson);
        } catch (JSONException e) {
            AggregateLog.verbose("doterror %s", e.getMessage().toString());
        }
    }

    /**
     * 构造event数据包
     */
    public static JSONObject buildEventJson(Context context, String eventId) {
        JSONObject event_data = null;
        try {
            // Starts from the common parameters saved by startSession; a parse failure is caught
            // and null is returned.
            event_data = new JSONObject(Prefs.getInstance(context).get("common_parameters", ""));
            event_data.put("dataType", "event");
            event_data.put("event_id", eventId);//事件ID
            event_data.put("event_time", DeviceUtil.formatTimestamp(System.currentTimeMillis()));//事件时间戳
            // session_id is the one stored by the latest startSession.
            event_data.put("session_id", Prefs.getInstance(context).get("session_id", ""));
        } catch (JSONException e) {
            AggregateLog.warn("Exception", e);
        }

        return event_data;
    }

    /**
     * 构造session数据包
     */
    public static JSONObject buildSessionJson(Context context) {
        JSONObject sessionInfo = null;
        try {
            sessionInfo = new JSONObject(Prefs.getInstance(context).get("common_parameters", ""));
            sessionInfo.put("dataType", "session");
            sessionInfo.put("event_time", DeviceUtil.formatTimestamp(System.currentTimeMillis()));
            // The start and end times fall back to the current time when not stored; both are
            // formatted through DeviceUtil.
            sessionInfo.put("aggregate_session_startTime", DeviceUtil.formatTimestamp(Prefs.getInstance(context).get("aggregate_session_startTime", Long.valueOf(System.currentTimeMillis())
            ).longValue()));
            sessionInfo.put("aggregate_session_end_time", DeviceUtil.formatTimestamp(Prefs.getInstance(context).get("session_endtime", Long.valueOf(System.currentTimeMillis())).longValue()));
        } catch (Exception e) {
            AggregateLog.warn("Exception", e);
        }

        return sessionInfo;
    }

    /**
     * session 开始时记录当前时间，并设定唯一sessionId
     *
     * @param context
     */
    public static void startSession(Context context, OrderInfo orderInfo) {
        String imei = orderInfo.getImei();
        // A missing IMEI is filled from the device and written back into orderInfo, so
        // buildCommonParams sees it.
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceUtil.getImei(context);
            orderInfo.setImei(imei);
        }
        // Example: IMEI 12345 at millis 1700 gives "android_12345_1700".
        String sessionId = "android" + "_" + imei + "_" + System.currentTimeMillis();
        Prefs.getInstance(context).put("common_parameters", buildCommonParams(context, orderInfo).toString());//项目通用参数
        // The session packet is built before the new start time and id are stored, so it carries
        // the previous session's start time, or the current time if none was saved.
        DotUploader.upload(context, buildSessionJson(context));//session数据包
        Prefs.getInstance(context).put("aggregate_session_startTime", System.currentTimeMillis());//session开始时间
        Prefs.getInstance(context).put("session_id", sessionId);
    }

    /**
     * 设置上报环境
     *
     * @param appId
     * @param isTest
     */
    public static void setUploadEnv(String appId, boolean isTest) {
        // The two arguments are forwarded to applyUploadEnv in swapped order.
        applyUploadEnv(isTest, appId);
    }

    /**
     * 设置上报环境
     *
     * @param test
     * @param appId
     */
    private static void applyUploadEnv(boolean test, String appId) {
        if (test) {
            // Test mode picks the test gateway base; a set aggregate.upload.url property takes
            // precedence in both branches.
            AggregateConfig.uploadUrl = System.getProperty("aggregate.upload.url", "https://gateway-test.example") + "/rdt-gateway/rest/message";// 上报POST地址
        } else {
            AggregateConfig.uploadUrl = System.getProperty("aggregate.upload.url", "https://gateway.example") + "/rdt-gateway/rest/message";// 上报POST地址
        }
        AggregateConfig.APPID = appId;
        AggregateLog.warn("uploadDot", test);
    }

    /**
     * 构造项目通用参数
     */
    private static JSONObject buildCommonParams(Context context, OrderInfo orderInfo) {
        // Null when location permissions are missing or no fix is known; the coordinates are then
        // left out.
        Location gpsLocation = LocationHelper.getInstance().getLocation(context);
        JSONObject commonParams = null;
        try {
            commonParams = new JSONObject();
            commonParams.put("platform", "android");//平台
            commonParams.put("sdk_version", "1.1.4.0");//sdk版本
            commonParams.put("device_brand", Build.BRAND);// 设备厂商
            commonParams.put("channel", orderInfo.getChannel());// 渠道号
            commonParams.put("imei", orderInfo.getImei());//设备号
            commonParams.put("uhid", orderInfo.getUhid());//uhid
            // The merchant id is stored under the appId key.
            commonParams.put("appId", orderInfo.getMerchantId());//appId
            if (gpsLocation != null) {
                commonParams.put("eastLng", gpsLocation.getLongitude());// 经度
                commonParams.put("northLat", gpsLocation.getLatitude());// 纬度
            }
        } catch (Exception e) {
            // Any failure is logged and the partly filled object is returned.
            AggregateLog.warn("Exception", e);
        }

        return commonParams;
    }

}
