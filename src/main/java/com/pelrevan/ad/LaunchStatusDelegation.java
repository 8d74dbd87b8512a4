/*
 * Reports analytics events by turning a string map into JSON, handing it to AppPathManager and
 * then logging it. buildParams assembles the usual map from a numeric di, the app key and
 * category, and a slot string.
 */
package com.pelrevan.ad;

import android.util.Log;

import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.runtime.AppPathManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LaunchStatusDelegation {

    public static void report(String event, Map<String, String> params) {
        String jsonParams = new JSONObject(params).toString();
        AppPathManager.getInstance().onEvent(event, jsonParams);
        Log.d("LaunchStatusDelegation", String.format("report: %s, %s", event, jsonParams));
    }

    public static void logEvent(String event, Map<String, String> params) {
        report(event, params);
    }

    public static Map<String, String> buildParams(int di, String slot) {
        Map<String, String> params = new HashMap<String, String>();
        // Each value is stored as a string, so a di of 3 becomes "3".
        params.put("di", String.valueOf(di));
        params.put("appkey", ActivityTracker.getAppKey());
        params.put("category", String.valueOf(ActivityTracker.getAppCategory()));
        params.put("template", slot);
        return params;
    }

}
