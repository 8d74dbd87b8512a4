/*
 * Records when a page was set up and reports page events through Uploader. markPageInit stores a
 * start time that reportPageStart later reads and sends at level 1. configure fills Config and
 * turns on logging for non-release builds; its values reach only the reports built after it runs.
 */
package com.example.analysis.upload;

import android.content.Context;

import com.example.analysis.config.Config;
import com.example.analysis.tool.AppLog;
import com.example.analysis.tool.PrefsStore;
import com.example.analysis.tool.TimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 页面状态，上下文
 *
 */
public class PageTracker {
    /**
     * 初始化页面时间
     */
    public static void markPageInit(Context context, String pageName) {
        PrefsStore.getInstance(context).put("page_init_time" + pageName, "" + System.currentTimeMillis());
    }


    /**
     * 页面打开时数据格式 **
     */
    public static void reportPageStart(Context context, String pageName, JSONObject pageJsonObject) {
        // Without an earlier markPageInit the default is now, so the start time equals the report
        // time. The key is never cleared, so later starts reuse the last stored time.
        long initTime = Long.parseLong(PrefsStore.getInstance(context).get("page_init_time" + pageName, "" + System.currentTimeMillis()));

        try {

            pageJsonObject.put("page_start_time", (Object) TimeFormatter.formatTime(initTime));
        } catch (JSONException e) {
            AppLog.logError(e.getLocalizedMessage());
        }

        // A JSON failure above is only logged; the event is still sent, without a start time.
        Uploader.report(context, pageJsonObject, "1");

    }

    /**
     * 上报页面数据
     */
    public static synchronized void reportPage(Context context, JSONObject pageJsonObject, String uploadLevel) {

        Uploader.report(context, pageJsonObject, uploadLevel);
    }


    /**
     *
     * 入参配置
     */
    public static void configure(boolean isRelease, String clientType, String clientId, String appId, String msgType, int maxArraySize, int wifiSizeThreshold) {
        if (isRelease) {
            Config.serverUrl = System.getProperty("analytics.upload.url", "https://upload.example") + "/rdt-gateway/rest/message";
        } else {
            Config.serverUrl = System.getProperty("analytics.upload.url", "https://upload-test.example") + "/rdt-gateway/rest/message";
        }

        Config.clientId = clientId;
        Config.APPID = appId;
        Config.msgType = msgType;
        Config.clientType = clientType;
        Config.maxArrayLength = maxArraySize;
        Config.wifiSizeThreshold = wifiSizeThreshold;
        AppLog.setup("uploadDot", !isRelease);

    }


}
