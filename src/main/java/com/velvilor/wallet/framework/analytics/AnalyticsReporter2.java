/*
 * Builds JSON analytics records and passes them to PageTracker for upload. Event, page and session
 * records all start from buildBaseInfo, which fills the shared fields including the static
 * sessionId, and then add a dataType tag and their own fields. startSession sets sessionId, so
 * records built before it carry no session_id. startSession also stores the buildDeviceInfo record
 * under "common_parameters" and reports a session record. uploadNativeAnalysis configures
 * PageTracker and stores the device record and a JNICrypto value in PrefsStore.
 */
package com.velvilor.wallet.framework.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.example.analysis.config.Config;
import com.example.analysis.tool.AppLog;
import com.example.analysis.tool.PrefsStore;
import com.example.analysis.tool.TimeFormatter;
import com.example.analysis.upload.PageTracker;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.AppUtils;
import com.velvilor.core.util.NetworkUtil;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.framework.utils.WalletUtils;
import com.zaltedex.crypto.JNICrypto;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReporter2 {

    /**
     * Written only by startSession and read by buildBaseInfo; while it is null, JSONObject.put
     * drops the session_id key instead of storing a value.
     */
    private static String sessionId = null;

    /**
     * 上报事件
     */
    public static void reportEvent(Context mContext, String eventId, Map<String, String> eventValues, int eventDes) {
        // Both checks return silently, so an event raised offline or without a context is
        // discarded here rather than passed on.
        if (mContext == null) return;
        //判断是否有网
        if (!NetworkUtil.isNetworkAvailable()) return;
        try {
            JSONObject outerEvent = buildEventInfo(mContext, eventId, false);
            if (eventValues != null) {
                Iterator iterator = eventValues.entrySet().iterator();
                JSONObject events_property = new JSONObject();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    // A null or empty value is put as null, which removes the key, so e.g. {a="1",
                    // b=""} yields event_properties {"a":"1"}.
                    events_property.put(key, TextUtils.isEmpty(value) ? null : value);
                }
                outerEvent.put("event_properties", events_property);
            }
            // eventDes is sent as its decimal string, e.g. 2 becomes "2"; startSession sends "3"
            // with its session record.
            PageTracker.reportPage(mContext, outerEvent, eventDes + "");
        } catch (JSONException e) {
            Logger2.e("Exception", e);
            AppLog.logInfo("doterror %s", e.getMessage().toString());
        }
    }

    /**
     * 事件特有的信息
     *
     * @param eventId      事件id
     */
    public static JSONObject buildEventInfo(Context mContext, String eventId, boolean isActivation) {
        JSONObject event;
        JSONObject jsonObject = new JSONObject();
        try {
            // The base record is extended in place, so if a put fails the partly filled base is
            // still returned rather than an empty object.
            jsonObject = event = buildBaseInfo(mContext);
            jsonObject.put("dataType", "event");
            event.put("event_id", eventId);
        } catch (JSONException e) {
            Logger2.e("Exception", e);
        }
        return jsonObject;
    }

    public static JSONObject buildPageInfo(Context mContext, String pageName, boolean isActivation) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject page = buildBaseInfo(mContext);
            jsonObject = page;
            jsonObject.put("dataType", "page");
            // Overwrites the page_name that buildBaseInfo set from the Context class name with the
            // caller's pageName.
            page.put("page_name", pageName);
            page.put("page_end_time", TimeFormatter.formatTime(System.currentTimeMillis()));
        } catch (Exception e) {
            Logger2.e("Exception", e);
        }
        return jsonObject;
    }

    /**
     * 会话信息
     */
    public static JSONObject buildSessionInfo(Context mContext) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject session = buildBaseInfo(mContext);
            jsonObject = session;
            jsonObject.put("dataType", "session");
            // Both times fall back to now when nothing is stored. startSession builds this record
            // before it saves the new start time, so the start reported is the previous stored
            // value, or now on the first session.
            session.put("session_start_time", TimeFormatter.formatTime(PrefsStore.getInstance(mContext).get("lxpay_session_startTime", System.currentTimeMillis())));
            session.put("session_end_time", TimeFormatter.formatTime(PrefsStore.getInstance(mContext).get("lxpay_session_endtime", System.currentTimeMillis())));
        } catch (Exception e) {
            Logger2.e("Exception", e);
        }
        return jsonObject;
    }

    /**
     * 基本公共信息
     */
    public static JSONObject buildBaseInfo(Context context) {
        JSONObject base = null;
        try {
            base = new JSONObject();
            base.put("session_id", sessionId);
            // 网络状态
            base.put("netType", NetworkUtil.getNetType());
            // Keys and the getters feeding them are paired as written here, e.g. oneid holds the
            // getNetworkType result and northLat the getOsVersion result; readers must go by these
            // keys.
            base.put("uhid", AppInfo.getChannel());
            LoginResult loginResult;
            base.put("oneid", DeviceInfo2.getInstance().getNetworkType());
            // login_name is present only when the auth service returns a user, and only in the
            // form WalletUtils.maskAccount returns.
            if ((loginResult = ServiceManager.getInstance().getAuthService().getUserInfo()) != null) {
                // 登录用户名
                base.put("login_name", WalletUtils.maskAccount(loginResult.getLoginName()));
            }
            base.put("northLat", DeviceInfo2.getInstance().getOsVersion());
            base.put("eastLng", DeviceInfo2.getInstance().getAppVersion());
            // app当前页面
            base.put("page_name", context.getClass().getSimpleName());
            // wifi支付插件版本
            base.put("wifi_version", String.valueOf(AppUtils.getHostVersion()));
            // app_version is a fixed literal, while wifi_version comes from
            // AppUtils.getHostVersion at call time.
            base.put("app_version", "5.0.3");
            base.put("event_time", TimeFormatter.formatTime(System.currentTimeMillis()));
        } catch (Exception e2) {
            Logger2.e("Exception", e2);
        }
        return base;
    }

    /**
     * Device-level fields kept apart from the per-record base; startSession and
     * uploadNativeAnalysis store its string form under "common_parameters" rather than reporting
     * it.
     */
    public static JSONObject buildDeviceInfo(Context mContext) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("platform", "android");
            jsonObject.put("sdk_version", "" + Build.VERSION.SDK_INT);
            jsonObject.put("device_brand", Build.BRAND);
            jsonObject.put("device_model", Build.MODEL);
            jsonObject.put("operator", DeviceUtils.getOperatorName(mContext));

            jsonObject.put("android_id", DeviceInfo2.getInstance().getDeviceId());

            jsonObject.put("dhid", DeviceInfo2.getInstance().getScreenSize());
            jsonObject.put("channel", DeviceInfo2.getInstance().getChannelId());
            jsonObject.put("sourceAPP", AppInfo.getAppId());

            // Holds "short*long" in pixels from DeviceUtils.getScreenSize, whatever the current
            // orientation.
            jsonObject.put("device_width_height", DeviceUtils.getScreenSize(mContext));

            jsonObject.put("imei", DeviceInfo2.getInstance().getSimSerial());
            jsonObject.put("imsi", DeviceInfo2.getInstance().getDeviceModel());
            jsonObject.put("mac", DeviceInfo2.getInstance().getMacAddress());
        } catch (Exception e2) {
            Logger2.e("Exception", e2);
        }
        return jsonObject;
    }


    /**
     * 开始会话
     */
    public static String startSession(Context context, String payType, String strTime) {
        // Joins the current millis, payType and strTime after "android" with underscores, e.g.
        // millis 1000, payType "wx" and strTime "12" give android_1000_wx_12.
        sessionId = "android_"
                + System.currentTimeMillis()
                + "_"
                + payType
                + "_"
                + strTime;
        // Order matters: sessionId is set first so the session record below carries it, and the
        // start time is saved only after that record is built.
        PrefsStore.getInstance(context).put("common_parameters", AnalyticsReporter2.buildDeviceInfo(context).toString());
        PageTracker.reportPage(context, AnalyticsReporter2.buildSessionInfo(context), "3");
        PrefsStore.getInstance(context).put("lxpay_session_startTime", System.currentTimeMillis());
        return sessionId;
    }

    /**
     * 初始化上报配置
     */
    public static void uploadNativeAnalysis(Context mContext, String url) {
        // 按环境设置上报参数
        if (EnvConfig.isProductOrPre()) {
            // The branches differ only in the last two arguments: 100 and 25 when
            // EnvConfig.isProductOrPre() is true, 20 and 20 otherwise. The first argument repeats
            // the same check.
            PageTracker.configure(EnvConfig.isProductOrPre(), "native", "analytics.wallet.example", url, "unifysdk_analysis", 100, 25);
        } else {
            PageTracker.configure(EnvConfig.isProductOrPre(), "native", "analytics.wallet.example", url, "unifysdk_analysis", 20, 20);
        }

        PrefsStore.getInstance(mContext).put("common_parameters", AnalyticsReporter2.buildDeviceInfo(mContext).toString());
        // Stores the result of JNICrypto.sdpEnc10 under Config.dataKeyPrefKey alongside the device
        // record.
        PrefsStore.getInstance(mContext).put(Config.dataKeyPrefKey, JNICrypto.sdpEnc10());
    }

    /**
     * 设置开关
     */
    public static void setReportEnabled(boolean enabled) {
        // Sets the shared static Config.debugEnabled, which affects every reader of Config, not
        // just this class.
        Config.debugEnabled = enabled;
    }
}
