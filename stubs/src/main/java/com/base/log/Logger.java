package com.base.log;

import android.util.Log;

/** Stand-in for the host app's logger: writes to the Android log. */
public class Logger {
    public static void debug(String format, Object... args) {
        Log.d("Logger", String.format(format, args));
    }

    public static void error(Throwable e) {
        Log.e("Logger", "error", e);
    }

    public static void i(String msg) {
        Log.i("Logger", msg);
    }
}
