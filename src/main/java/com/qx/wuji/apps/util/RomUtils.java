/*
 * Tells the device maker by comparing Build.MANUFACTURER, ignoring case, against fixed names.
 */
package com.qx.wuji.apps.util;

import android.os.Build;

/** Which maker's system the device runs. */
public class RomUtils {

    /**
     * Matches either of two manufacturer names.
     */
    public static boolean isEmui() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
