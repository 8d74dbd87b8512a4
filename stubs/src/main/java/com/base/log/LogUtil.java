package com.base.log;

import android.util.Log;

/** Stand-in for the host app's logger: writes to the Android log. */
public class LogUtil {
    public static void debug(String format, Object... args) {
        Log.d("LogUtil", String.format(format, args));
    }

    public static void info(String msg) {
        Log.i("LogUtil", msg);
    }
}
