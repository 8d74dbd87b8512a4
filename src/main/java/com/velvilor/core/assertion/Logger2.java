/*
 * Formats varargs into one android.util.Log entry at the priority its method name picks: debug,
 * info, warn or error. Several alias names in each group all reach the private print. Two static
 * fields, set through setLogEnabled or setEnabled, hold the on switch and the tag used when a call
 * has a single argument.
 */
package com.velvilor.core.assertion;

import android.util.Log;

/**
 * Wallet log. Each call takes its arguments as given: with two or more, the first is the tag;
 * a Throwable is logged with its stack. Logging is off until setLogEnabled/setEnabled turns it on.
 */
public final class Logger2 {

    private static boolean enabled = false;
    private static String defaultTag = "WALLET";

    public static void setLogEnabled(boolean enable, String tag) {
        enabled = enable;
        // A null tag keeps the current default, so the switch can be flipped on its own.
        if (tag != null) {
            defaultTag = tag;
        }
    }

    public static void setEnabled(boolean enable, String tag) {
        setLogEnabled(enable, tag);
    }

    public static void d(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void debug(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void logDebug(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void i(Object... args) {
        print(Log.INFO, args);
    }

    public static void info(Object... args) {
        print(Log.INFO, args);
    }

    public static void logInfo(Object... args) {
        print(Log.INFO, args);
    }

    public static void log(Object... args) {
        print(Log.INFO, args);
    }

    public static void print(Object... args) {
        print(Log.INFO, args);
    }

    public static void w(Object... args) {
        print(Log.WARN, args);
    }

    public static void warn(Object... args) {
        print(Log.WARN, args);
    }

    public static void logWarn(Object... args) {
        print(Log.WARN, args);
    }

    public static void e(Object... args) {
        print(Log.ERROR, args);
    }

    public static void error(Object... args) {
        print(Log.ERROR, args);
    }

    public static void printError(Object... args) {
        print(Log.ERROR, args);
    }

    private static void print(int priority, Object... args) {
        // A call that is disabled, null or empty prints nothing.
        if (!enabled || args == null || args.length == 0) {
            return;
        }
        // For example, d("Net", "code", 404) logs tag Net with message "code 404", while
        // d("hello") logs "hello" under the default tag.
        String tag = args.length > 1 ? String.valueOf(args[0]) : defaultTag;
        StringBuilder msg = new StringBuilder();
        // The loop skips the first argument only when it became the tag.
        for (int i = args.length > 1 ? 1 : 0; i < args.length; i++) {
            Object arg = args[i];
            // A Throwable adds its full stack trace text; anything else, null included, goes
            // through String.valueOf.
            msg.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
            // Single spaces join the parts, with none after the last.
            if (i < args.length - 1) {
                msg.append(' ');
            }
        }
        Log.println(priority, tag, msg.toString());
    }
}
