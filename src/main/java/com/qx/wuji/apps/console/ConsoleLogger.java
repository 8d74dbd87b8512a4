package com.qx.wuji.apps.console;

import android.util.Log;

/**
 * The mini-app's debug console log; here it writes to the system log.
 */
public class ConsoleLogger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
