/*
 * Turns page and click callbacks into JSON event records and queues them through EventStore at an
 * upload level. Page context records carry app and device details and go to level 1. Page appear
 * and show records go to level 1 without those details. Clicks go to the level of the first
 * matching TrackConfig rule, or are only logged when no rule matches. Each recording entry point
 * checks that tracking is enabled, and storeEvent checks again. Every field is set through
 * putSafely, so null values leave their key out.
 */
package com.velvilor.a.track;

import android.os.Build;
import android.support.annotation.NonNull;

import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.AppUtils;
import com.velvilor.core.util.NetworkUtil;
import com.velvilor.core.util.ScreenUtils;
import com.velvilor.a.rule.EventRule;
import com.velvilor.track.upload.EventStore;
import com.velvilor.track.upload.SdkConfig;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件上报器
 * 处理各种事件产生用户数据参数的保存
 */
public class EventReporter {
    /**
     * 记录页面场景：页面ID、页面实例、来源页面、业务数据及设备公共信息，存入一级表
     */
    public static void reportPageContext(JSONObject contextInfo) {

        // Produces the same record as reportPageInfo; both build it with sendPageContext.
        if (SdkConfig.getInstance().isTrackEnabled()) {
            // 构建页面场景记录
            sendPageContext(contextInfo);
        }
    }


    /**
     * 页面打开
     * 记录页面出现事件： Page Appear用户页面访问事件 包含-收集事件行为和对应的页面信息
     */
    public static void reportPageAppear(JSONObject pageInfo) {
        if (SdkConfig.getInstance().isTrackEnabled()) {

            // 拼凑上报体
            JSONObject eventObj = buildEventLog(pageInfo);

            // 上报类型
            putSafely(eventObj, "eventType", "PageAppear");
            // 存储到本地库中
            storeEvent(1, eventObj);
        }
    }

    /**
     * 页面关闭，不做记录
     */
    public static void reportPageDisappear(JSONObject pageInfo) {

    }

    /**
     * Stores the same kind of PageAppear record at level 1 as reportPageAppear; the record carries
     * no marker that it came from a show rather than an appear.
     */
    public static void reportPageShow(JSONObject pageInfo) {
        if (SdkConfig.getInstance().isTrackEnabled()) {
            // 上送数据
            JSONObject eventObj = buildEventLog(pageInfo);

            putSafely(eventObj, "eventType", "PageAppear");
            // 存储到本地库中
            storeEvent(1, eventObj);
        }
    }

    /**
     * 报告页面信息
     */
    public static void reportPageInfo(JSONObject contextInfo) {
        if (SdkConfig.getInstance().isTrackEnabled()) {

            // 创建上下文
            sendPageContext(contextInfo);
        }
    }

    /**
     * 元素点击事件：
     * 按匹配到的规则的上送等级存储，元素信息放在 "properties" 中
     */
    public static void reportControlClick(JSONObject elementModel) {
        if (SdkConfig.getInstance().isTrackEnabled()) {
            // Element details go in a nested object under properties rather than at the top level
            // of the record.
            JSONObject elementInfo = new JSONObject();
            // 记录元素ID
            putSafely(elementInfo, "elementId", elementModel.optString("track_element_id"));
            // 元素类型
            putSafely(elementInfo, "elementType", elementModel.optString("track_element_type"));
            // 元素内容
            putSafely(elementInfo, "elementContent", elementModel.optString("track_element_content"));

            // A missing position reads as -1, so elementPosition is only written for positions 0
            // and up.
            int position = elementModel.optInt("track_element_position", -1);
            if (position >= 0) {
                putSafely(elementInfo, "elementPosition", position);
            }
            // 上送数据
            JSONObject eventObj = buildEventLog(elementModel);

            // pageId comes from track_screen_name through buildEventLog, for example
            // "MainActivity|HomeFragment" for a fragment. The rule lookup uses it together with
            // eventId ControlClick and the element id.
            String pageId = eventObj.optString("pageId");
            String elementId = elementModel.optString("track_element_id");
            // 查找事件记录规则
            final EventRule rule = TrackConfig.findRule(pageId, "ControlClick", elementId);
            // Without a matching rule the click is dropped after an error log, so elements absent
            // from the loaded rules are not recorded.
            if (rule != null) {
                // 类型存储为点击
                putSafely(eventObj, "eventType", "ControlClick");
                // 元素信息存储
                putSafely(eventObj, "properties", elementInfo);
                // 记录规则上送等级
                storeEvent(rule.uploadLevel, eventObj);
            } else {
                // 规则未找到
                Logger2.error("TRACK", String.format(Locale.CHINA, "Click event not match(pageId-widgetId):[%s]-[%s]", pageId, elementId));
            }

        }
    }

    /**
     * Builds a contextLog record holding the page id, the instance hash as pageSession, the
     * referring page, business extras and the buildCommonInfo device block, stamped with the
     * current time in milliseconds.
     */
    private static void sendPageContext(JSONObject contextInfo) {
        JSONObject contextMsg = new JSONObject();
        putSafely(contextMsg, "messageType", "contextLog");
        putSafely(contextMsg, "eventType", "PageContext");
        putSafely(contextMsg, "sessionId", SdkConfig.getInstance().getSessionId());
        putSafely(contextMsg, "pageId", contextInfo.optString("track_screen_name"));
        putSafely(contextMsg, "pageSession", contextInfo.optInt("track_page_instance_hashcode"));
        putSafely(contextMsg, "pageRef", contextInfo.optString("track_page_reference"));
        putSafely(contextMsg, "bizExtraProps", contextInfo.optJSONObject("track_page_biz_extras"));
        putSafely(contextMsg, "track_time", System.currentTimeMillis());
        putSafely(contextMsg, "commonInfo", buildCommonInfo());
        // 记录一级表中
        storeEvent(1, contextMsg);
    }

    /**
     * 存储到本地库中
     */
    private static void storeEvent(int level, JSONObject eventInfo) {
        // A null record or disabled tracking stores nothing.
        if (SdkConfig.getInstance().isTrackEnabled() && eventInfo != null) {
            try {
                // toString(4) runs before addEvent, so a JSONException from the pretty-printed log
                // also skips storing the record.
                Logger2.debug("TRACK", eventInfo.toString(4));
                EventStore.getInstance(SdkConfig.getInstance().getApplicationContext()).addEvent(level, eventInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 构建事件上报体
     */
    private static JSONObject buildEventLog(JSONObject eventInfo) {
        // Starts an eventLog record with session, page id, page instance hash and time; callers
        // add eventType and, for clicks, properties.
        JSONObject result = new JSONObject();
        putSafely(result, "messageType", "eventLog");

        putSafely(result, "sessionId", SdkConfig.getInstance().getSessionId());
        putSafely(result, "pageId", eventInfo.optString("track_screen_name"));
        // optInt yields 0 when the hashcode key is absent, so pageSession is then 0 rather than
        // missing.
        putSafely(result, "pageSession", eventInfo.optInt("track_page_instance_hashcode"));

        // optJSONObject returns null when the key is absent or not an object, and putOpt then
        // leaves bizExtraProps out.
        putSafely(result, "bizExtraProps", eventInfo.optJSONObject("track_page_biz_extras"));
        putSafely(result, "track_time", System.currentTimeMillis());
        return result;
    }

    // 构建应用与设备的公共信息
    private static JSONObject buildCommonInfo() {
        JSONObject commonInfo = new JSONObject();
        // Each field reads SdkConfig at call time, so the values reflect the config at the moment
        // the record is built.
        putSafely(commonInfo, "appId", SdkConfig.getInstance().getAppInfo().appId);
        putSafely(commonInfo, "appletId", SdkConfig.getInstance().getAppInfo().appletId);
        putSafely(commonInfo, "appChannel", SdkConfig.getInstance().getDeviceInfo().getAppChannel());
        putSafely(commonInfo, "dhid", SdkConfig.getInstance().getDeviceInfo().getDhid());
        putSafely(commonInfo, "oneid", SdkConfig.getInstance().getDeviceInfo().getOneId());
        putSafely(commonInfo, "netType", NetworkUtil.getNetworkType());
        putSafely(commonInfo, "os", "android");
        putSafely(commonInfo, "platform", "android");
        putSafely(commonInfo, "appVersionName", AppUtils.getVersionName());
        putSafely(commonInfo, "appVersionCode", AppUtils.getVersionCode());
        putSafely(commonInfo, "imei", SdkConfig.getInstance().getDeviceInfo().getImei());
        putSafely(commonInfo, "imsi", SdkConfig.getInstance().getDeviceInfo().getImsi());
        putSafely(commonInfo, "osVersion", Build.VERSION.RELEASE);
        putSafely(commonInfo, "sdkVersion", SdkConfig.getInstance().getAppInfo().sdkVersion);
        putSafely(commonInfo, "northLat", SdkConfig.getInstance().getDeviceInfo().getNorthLat());
        putSafely(commonInfo, "eastLng", SdkConfig.getInstance().getDeviceInfo().getEastLng());
        putSafely(commonInfo, "deviceBrand", Build.BRAND);
        putSafely(commonInfo, "deviceModel", Build.MODEL);
        putSafely(commonInfo, "mac", SdkConfig.getInstance().getDeviceInfo().getMacAddress());
        putSafely(commonInfo, "androidId", SdkConfig.getInstance().getDeviceInfo().getAndroidId());
        // Formats the screen size as width*height, for example 1080*1920.
        putSafely(commonInfo, "deviceWidthHeight", String.format(Locale.CHINA, "%d*%d", ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()));
        putSafely(commonInfo, "operator", NetworkUtil.getOperatorName(SdkConfig.getInstance().getDeviceInfo().getImsi()));
        putSafely(commonInfo, "uhid", SdkConfig.getInstance().getDeviceInfo().getUhid());
        putSafely(commonInfo, "memberId", SdkConfig.getInstance().getDeviceInfo().getMemberId());
        return commonInfo;
    }

    /**
     * putOpt skips the key when the value is null. A JSONException, for example for a NaN or
     * infinite number, is printed and swallowed, so one bad field does not stop the record.
     */
    private static void putSafely(@NonNull JSONObject js, String name, Object obj) {
        try {
            js.putOpt(name, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
