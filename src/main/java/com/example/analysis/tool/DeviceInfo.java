/*
 * Reports the active network as "WIFI", "MOBILE" or "NONE" from ConnectivityManager.
 */
package com.example.analysis.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 设备信息
 */
public class DeviceInfo {

    /**
     * 网络状态: "WIFI", "MOBILE" or "NONE".
     */
    public static String getNetWordState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service, no active network or a network that is not connected all give "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than Wi-Fi, ethernet included, counts as "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
