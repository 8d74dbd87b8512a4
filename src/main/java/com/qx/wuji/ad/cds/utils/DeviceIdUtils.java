package com.qx.wuji.ad.cds.utils;

import android.content.Context;

import com.elbebex.core.WkApplication;

/** The device ids that the host app knows; empty when it knows none. */
public class DeviceIdUtils {
    public static String getImei(Context context) {
        String imei = WkApplication.getServer().getIMEI();
        return imei == null ? "" : imei;
    }

    public static String getMac(Context context) {
        String mac = WkApplication.getServer().getLocalMac();
        return mac == null ? "" : mac;
    }
}
