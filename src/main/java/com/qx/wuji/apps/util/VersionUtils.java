/*
 * Checks the running Android API level against a fixed version code.
 */
package com.qx.wuji.apps.util;

import android.os.Build;

public class VersionUtils {

    /** Android 7 (N) or later. */
    public static boolean isAboveN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
