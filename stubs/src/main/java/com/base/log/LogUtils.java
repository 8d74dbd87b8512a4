package com.base.log;

import android.util.Log;

/** Stand-in for the host app's logger: writes to the Android log. */
public class LogUtils {
    public static void e(String msg) {
        Log.e("LogUtils", msg);
    }
}
