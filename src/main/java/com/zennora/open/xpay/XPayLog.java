/*
 * Writes to the Android log under tag XPayH5. debug prints only when debugEnabled is set through
 * XPayH5.setDebugMode; info and error always print.
 */
package com.zennora.open.xpay;

import android.util.Log;

public final class XPayLog {
    static boolean debugEnabled = false;

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d("XPayH5", msg);
        }
    }

    public static void info(String msg) {
        Log.i("XPayH5", msg);
    }

    public static void error(String msg) {
        Log.e("XPayH5", msg);
    }

}
