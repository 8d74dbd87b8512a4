package com.common.log;

import android.util.Log;

/** Stand-in for the host app's ad logger: writes to the Android log. */
public class AdLogUtils {
    public static void log(String format, Object... args) {
        Log.d("AdLogUtils", String.format(format, args));
    }

    public static void logException(Exception e) {
        Log.e("AdLogUtils", "exception", e);
    }
}
