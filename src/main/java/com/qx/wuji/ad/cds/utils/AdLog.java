/*
 * Logs an exception at error level under the tag AdLog, stack trace included.
 */
package com.qx.wuji.ad.cds.utils;

import android.util.Log;

public class AdLog {
    public static void logException(Exception e) {
        Log.e("AdLog", "exception", e);
    }
}
