/*
 * Wraps one tracking message in an envelope and posts it to AggregateConfig.uploadUrl on a pool
 * thread when the network is available. wrapMessage places the message inside a one-element array,
 * tagged with the app id and message type. buildPayload adds the client fields and a formatted
 * timestamp. The server reply counts as success only when its code is "000000". upload catches the
 * exceptions it hits and logs them instead of passing them to the caller.
 */
package com.zaltedex.aggregate.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.zaltedex.aggregate.core.AggregateLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传行为信息
 */

public class DotUploader {

    /**
     * 上传行为信息
     */

    public static void upload(Context context, JSONObject message) {
        try {
            // Switches to the application context so the context kept for the network check is not
            // an activity.
            context = context.getApplicationContext();
            AggregateLog.verbose("uploadDot message %s", message);
            if ("{}".equals(message)) {
                message = new JSONObject();
            }
            JSONArray array = wrapMessage(message);
            String data = buildPayload(array);
            // Without a network the message is dropped, not queued.
            if (LocationHelper.isNetworkAvailable(context)) {
                sendAsync(data);
            }
        } catch (Exception e) {
            AggregateLog.info(e.getLocalizedMessage());
            AggregateLog.verbose("error", e.getMessage().toString());
        }
    }

    //采用异步发送url的方法，不阻塞主进程
    private static void sendAsync(final String dotDataJson) {
        ThreadPoolHelper.execute(new BaseRunnableTask() {
            @Override
            public void runTask() {
                try {
                    String result = HttpClient.post(AggregateConfig.uploadUrl, dotDataJson);
                    // An empty reply is logged as a failure; a reply that is not JSON is logged
                    // through the JSONException catch.
                    if (!TextUtils.isEmpty(result)) {
                        if ("000000".equals(new JSONObject(result).optString("code")))
                            AggregateLog.verbose("uploadDot result ==上传成功,dotDataJson=%s", dotDataJson);
                        else
                            AggregateLog.verbose("uploadDot result ==上传失败 %s,dotDataJson=%s", result, dotDataJson);
                    } else {
                        AggregateLog.verbose("uploadDot result ==上传失败 %s", result);
                    }
                } catch (JSONException e) {
                    AggregateLog.info(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 构建打点 json
     */
    public static JSONArray wrapMessage(JSONObject msgJson) {
        // Returns null if building the entry throws.
        JSONArray msgArray = null;
        try {
            JSONObject job = new JSONObject();
            job.put("appId", AggregateConfig.APPID);
            job.put("msgType", AggregateConfig.analysisName);
            job.put("msgContent", msgJson);
            msgArray = new JSONArray();
            msgArray.put(job);
        } catch (JSONException e) {
            AggregateLog.info(e.getLocalizedMessage());
        }
        return msgArray;
    }

    public static String buildPayload(JSONArray jsonMsg) {
        JSONObject job = new JSONObject();
        // If a put throws, the fields already added are still serialized and returned.
        try {
            job.put("clientId", AggregateConfig.host);                     // 客户标识
            job.put("clientType", AggregateConfig.channelType);             // 客户端类型
            job.put("content", jsonMsg);
            job.put("certSerial", "abcd");
            job.put("encryptType", "1");                           // 加签类型
            job.put("sign", "YOUR_SIGN");
            // The timestamp uses the yyyy-MM-dd HH:mm:ss:SSS form from DeviceUtil.formatTimestamp.
            job.put("timeStamp", DeviceUtil.formatTimestamp(System.currentTimeMillis()));
        } catch (JSONException e) {
            AggregateLog.info(e.getLocalizedMessage());
        }
        return job.toString();
    }
}
