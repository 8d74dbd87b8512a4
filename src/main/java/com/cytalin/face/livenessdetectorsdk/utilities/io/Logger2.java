/*
 * Static wrappers that pass tag and message straight to android.util.Log, one level per method.
 * error with a Throwable and exception make the same call, and severe logs at Log.wtf, Android's
 * "What a Terrible Failure" level.
 */
package com.cytalin.face.livenessdetectorsdk.utilities.io;

import android.util.Log;

/**
 * 活体SDK内部日志，写到系统日志
 */
public class Logger2 {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void exception(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void severe(String tag, String msg) {
        Log.wtf(tag, msg);
    }
}
