package com.qx.wuji.apps.console;

import android.util.Log;

/** The runtime's log. */
public final class ConsoleLogger {
    private ConsoleLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
