/*
 * Turns an event into an upload request and decides, by upload level, whether to send it now or
 * cache it on disk. report wraps the event, merges it ahead of the level's cached array, appends a
 * common-parameters message and wraps everything in a payload. Level 1 sends when any network is
 * up, level 2 only on WIFI, level 3 by size and time rules, and level 4 always, without caching.
 * Sends run on TaskExecutor, where sendBatch deletes the cache on success and rewrites it
 * otherwise. Config.uploadEnabled pauses all reports while a level-3 send runs.
 */
package com.example.analysis.upload;

import android.content.Context;
import android.text.TextUtils;

import com.example.analysis.config.Config;
import com.example.analysis.net.HttpSender;
import com.example.analysis.tool.AnalyticsStore;
import com.example.analysis.tool.AppLog;
import com.example.analysis.tool.DeviceInfo;
import com.example.analysis.tool.PrefsStore;
import com.example.analysis.tool.Task;
import com.example.analysis.tool.TaskExecutor;
import com.example.analysis.tool.TimeFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传类
 */
public class Uploader {

    public Uploader() {
    }

    /**
     * 构建入参
     *
     * @param content 入参内容
     */
    public static String buildPayload(JSONArray content) {
        JSONObject localJSONObject = new JSONObject();
        try {
            localJSONObject.put("clientId", (Object) Config.clientId);
            localJSONObject.put("clientType", (Object) Config.clientType);
            // A null content removes the key under org.json's put rules, so the payload then
            // carries no content.
            localJSONObject.put("content", (Object) content);
            localJSONObject.put("certSerial", (Object) "abcd");
            localJSONObject.put("encryptType", (Object) "1");
            localJSONObject.put("sign", (Object) "");
            localJSONObject.put("timeStamp", (Object) TimeFormatter.formatTime(System.currentTimeMillis()));
        } catch (JSONException e) {
            AppLog.logError(e.getLocalizedMessage());
        }
        return localJSONObject.toString();
    }


    /**
     * body is what gets sent. dataArray is the merged array without the common message, which is
     * the form kept in the cache file.
     */
    private static void sendBatch(final Context context, final JSONArray dataArray, final String body, final String level) {
        final Context appContext = context.getApplicationContext();
        TaskExecutor.execute(new Task() {
            @Override
            public void runTask() {
                try {
                    String uploadResult = HttpSender.post(Config.serverUrl, body);
                    if (!TextUtils.isEmpty(uploadResult)) {
                        String code = new JSONObject(uploadResult).optString("code");
                        // Any code other than "000000" counts as a failure and rewrites the cache
                        // with dataArray, so the events are retried with the next report at this
                        // level.
                        if (!"000000".equals(code)) {
                            AppLog.logInfo("uploadDot result ==上传失败 %s,uploadLevel=%s", level, uploadResult);
                            AnalyticsStore.saveJson(dataArray.toString(), level, appContext);
                        } else {
                            AnalyticsStore.deleteFile(appContext, "" + level);
                        }
                    } else {
                        // An empty response is treated like a failure, and the events stay cached.
                        AnalyticsStore.saveJson(dataArray.toString(), level, appContext);
                    }
                } catch (JSONException e) {
                    // An unparsable response is only logged; the cache is neither rewritten nor
                    // deleted.
                    AppLog.logError(e.getLocalizedMessage());
                } finally {
                    // Reports resume once this upload has an answer or has failed.
                    if ("3".equals(level)) {
                        Config.uploadEnabled = true;
                    }
                }
            }
        });
    }

    /**
     * 构建每条数据结构
     *
     * @param msgContentJson 业务数据json
     */
    public static JSONArray buildMessage(JSONObject msgContentJson) {
        // Returns a one-element array holding the event under appId and msgType from Config, or
        // null if building it fails.
        JSONArray msgList = null;

        try {
            JSONObject jsb = new JSONObject();
            jsb.put("appId", (Object) Config.APPID);
            jsb.put("msgType", (Object) Config.msgType);
            jsb.put("msgContent", (Object) msgContentJson);
            msgList = new JSONArray();
            msgList.put((Object) jsb);
        } catch (JSONException e) {
            AppLog.logError(e.getLocalizedMessage());
        }

        return msgList;
    }

    /**
     * 构建公共业务参数结构
     *
     * @param commonMsgContentJson 公共业务数据json
     */
    public static JSONArray buildCommonMessage(JSONObject commonMsgContentJson) {
        // Same shape as buildMessage but with the fixed type commonMsg, for the parameters sent
        // with every payload.
        JSONArray msgList = null;

        try {
            JSONObject jsb = new JSONObject();
            jsb.put("appId", (Object) Config.APPID);
            jsb.put("msgType", (Object) "commonMsg");
            jsb.put("msgContent", (Object) commonMsgContentJson);
            msgList = new JSONArray();
            msgList.put((Object) jsb);
        } catch (JSONException e) {
            AppLog.logError(e.getLocalizedMessage());
        }

        return msgList;
    }

    /**
     * 按上报等级上报数据
     */
    public static void report(Context context, JSONObject commonMsgContent, String uploadLevel) {
        try {
            final Context appContext = context.getApplicationContext();

            if ("{}".equals(commonMsgContent)) {
                commonMsgContent = new JSONObject();
            }
            final JSONArray msgArray = buildMessage(commonMsgContent);

            // While a level-3 send is running, the level becomes empty. An empty level matches
            // none of the branches below, so this call neither sends nor caches the event.
            if (!Config.uploadEnabled) {
                uploadLevel = "";
            }

            /**
             * 从缓存获取缓存数据
             */
            final JSONArray cacheMsgArray = AnalyticsStore.readJsonArray(appContext, "" + uploadLevel);
            /**
             * 合并当前数据和缓存数据
             */
            final JSONArray msgListTotal = AnalyticsStore.mergeArrays(msgArray, cacheMsgArray);

            if ((cacheMsgArray == null || cacheMsgArray.length() <= 0) && msgListTotal != null) {

            }

            /**
             * 构建payload入参
             */
            JSONArray commonMessageArray = buildCommonMessage(new JSONObject(PrefsStore.getInstance(appContext).get("common_parameters", "")));
            // The common message goes last. The "common_parameters" preference must hold a JSON
            // object string; the empty default makes the JSONObject constructor throw, and the
            // outer catch ends the call.
            JSONArray totalMsgArray = AnalyticsStore.mergeArrays(msgListTotal, commonMessageArray);
            final String body = buildPayload(totalMsgArray);

            /**
             * 判断业务状态
             */
            if ("1".equals(uploadLevel)) {
                /** 实时上报 */
                if (!"NONE".equals(DeviceInfo.getNetWordState(appContext))) {
                    sendBatch(appContext, msgListTotal, body, "" + uploadLevel);
                } else {
                    // Offline, the merged array replaces the level-1 cache and is sent with the
                    // next online level-1 report.
                    AnalyticsStore.saveJson(msgListTotal.toString(), "" + uploadLevel, appContext);
                }
            } else if ("2".equals(uploadLevel)) {
                /**
                 * 批量上报，优先使用WIFI上报
                 */
                String netWordState = DeviceInfo.getNetWordState(appContext);
                if ("WIFI".equals(netWordState)) {

                    sendBatch(appContext, msgListTotal, body, "" + uploadLevel);
                } else {
                    // Off WIFI, including on mobile data, the batch stays cached until a report
                    // arrives while the device is on WIFI.
                    AnalyticsStore.saveJson(msgListTotal.toString(), "" + uploadLevel, appContext);
                }

            } else if ("3".equals(uploadLevel)) {
                /** 条件上报 */
                // 条件1 达到最大条数限制
                // 条件2 如果值大于15分钟，WIFI时发送
                // 条件3 达到WIFI上报条数，WIFI时发送

                long currentTime = System.currentTimeMillis();
                String startTime = PrefsStore.getInstance(appContext).get("interval_init_time", "" + currentTime);
                // The read returns the default only when no start time is stored, so the first
                // level-3 report begins the interval now and pastTime is close to 0.
                if (("" + currentTime).equals(startTime)) {
                    PrefsStore.getInstance(appContext).put("interval_init_time", "" + System.currentTimeMillis());
                }
                long pastTime = System.currentTimeMillis() - Long.parseLong(startTime);
                // Example with the defaults 100 and 20: 101 events send on any network, and 25
                // events send only on WIFI. 5 events send on WIFI once more than 900,000 ms (15
                // minutes) have passed.
                if (msgListTotal.length() > Config.maxArrayLength || (pastTime > 900000L && "WIFI".equals(DeviceInfo.getNetWordState(appContext)))
                        || (msgListTotal.length() >= Config.wifiSizeThreshold && "WIFI".equals(DeviceInfo.getNetWordState(appContext)))) {
                    // The interval restarts and other reports pause before the asynchronous send
                    // begins; sendBatch re-enables reports when it finishes.
                    PrefsStore.getInstance(appContext).put("interval_init_time", System.currentTimeMillis() + "");
                    Config.uploadEnabled = false;
                    sendBatch(context, msgListTotal, body, "" + uploadLevel);
                } else {
                    AnalyticsStore.saveJson(msgListTotal.toString(), "" + uploadLevel, appContext);
                }

            } else if ("4".equals(uploadLevel)) {
                /** 注册上报 */
                TaskExecutor.execute(new Task() {
                    @Override
                    public void runTask() {
                        // Level 4 only logs the result; its cache file is never written or deleted
                        // here.
                        String result = HttpSender.post(Config.serverUrl, body);
                        AppLog.logInfo("uploadLevel %s,result =%s", "4", result);
                    }

                });
            }

        } catch (Exception eException) {
            AppLog.logError(eException.getLocalizedMessage());
            AppLog.logInfo("error", eException.getMessage());
        }

    }


}
