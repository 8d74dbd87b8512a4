/*
 * Delivers payment results back to the party that started the payment, through three channels.
 * These are an explicit intent to the calling app's package, a Message dispatched through
 * DeviceInfo2 with data and a callback name, and a deep-link view intent. buildResultJson and
 * getCallbackName shape the payload for the Message channel. All methods are static and keep no
 * state, so each call is independent.
 */
package com.velvilor.wallet.pay.business;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRouter {
    public static void sendOldVersion2(Context context, int retCode, String retmsg, Map<String, String> dataMap, String packageName, String transNo, int errCode) {
        try {
            Logger2.debug("PAY_COMMON_TAG", String.format("sendOldVersion() packagename = %s", packageName));
            Intent intent = new Intent(PayActions.SDK_RESULT_ACTION);
            // When the transaction number is non-empty, it travels as the intent's data URI.
            if (!TextUtils.isEmpty(transNo)) {
                intent.setData(Uri.parse(transNo));
            }
            intent.setPackage(packageName);
            intent.putExtra("what", "pay");
            intent.putExtra("retcode", retCode);
            intent.putExtra("retmsg", retmsg);
            // Error codes 3, 4 and 5 send no data extra. Any other code attaches the map, when
            // present, as a JSON object string.
            if ((4 != errCode) && (5 != errCode) && (3 != errCode)) {
                if (null != dataMap) {
                    new Gson();
                    JSONObject dataJsonObject = new JSONObject();
                    for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                        try {
                            // A key that fails to serialize is printed and skipped, so the rest of
                            // the map is still sent.
                            dataJsonObject.put(entry.getKey(), entry.getValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Logger2.debug("PAY_COMMON_TAG", String.format("data = %s", dataJsonObject.toString()));
                    intent.putExtra("data", dataJsonObject.toString());
                }
            }
            Logger2.debug("PAY_COMMON_TAG", String.format("what = %s retcode = %s retmsg = %s data = %s", "pay", retCode, retmsg, dataMap));
            // 通过startActivity调起源App
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.debug("PAY_COMMON_TAG", "not registed callback page");
        }
    }

    public static void sendWifiBrowser2(int ret_no, String ret_msg, Map params, String cbname) {
        // The result JSON and the callback name are built twice, once for the log and once for the
        // bundle.
        Logger2.debug("PAY_COMMON_TAG", String.format("sendWifiBrowser() data = %s callback = %s", buildResultJson(ret_msg, ret_no, params), getCallbackName(cbname)));
        Message msg = Message.obtain();
        msg.what = 128801;
        Bundle data = new Bundle();
        data.putString("data", buildResultJson(ret_msg, ret_no, params));
        data.putString("callback", getCallbackName(cbname));
        msg.obj = data;
        DeviceInfo2.getInstance().dispatchMessage(msg);
    }


    public static String buildResultJson(String ret_msg, int ret_no, Map<String, Object> params) {
        // Builds errMsg and errCode and adds a nested "data" object only for a non-null map. For
        // example, ("ok", 0, null) gives {"errMsg":"ok","errCode":0}. Any exception is logged, and
        // whatever was built so far is returned.
        JSONObject json = new JSONObject();
        try {
            json.put("errMsg", ret_msg);
            json.put("errCode", ret_no);
            if (params != null) {
                JSONObject jsonObj = new JSONObject();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    jsonObj.put(entry.getKey(), entry.getValue());
                }
                json.put("data", jsonObj);
            }
        } catch (Exception e) {
            Logger2.e("Exception", e);
        }

        return json.toString();
    }

    public static String getCallbackName(String cbName) {
        // Null or empty names fall back to "paycb".
        return TextUtils.isEmpty(cbName) ? "paycb" : cbName;
    }

    public static void callBackDeepLink(Context context, int retCode, String retMsg, String PayResult) {
        Logger2.debug("PAY_COMMON_TAG", "callBackDeepLinkRequest() PayResult = %s errCode = %s errMsg= %s", PayResult, retCode, retMsg);
        String retMsgNum, retMsgStr;
        retMsgNum = "&errCode=" + retCode;
        // 参数值编码，避免特殊字符破坏链接
        retMsgStr = "&errMsg=" + Uri.encode(retMsg);
        Uri uri = Uri.parse(PayResult + "?" + retMsgNum + retMsgStr);
        Intent caIntent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent starts only if some activity can handle the URI; otherwise the result is
        // silently dropped.
        if (caIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(caIntent);
        }

    }
}
