/*
 * The two-argument wrappers pass the tag first, so Logger2 uses it; log(msg) has one argument and
 * gets the default tag. v logs at debug priority.
 */
package com.velvilor.core.assertion;

/** Short-form log calls; they go through {@link Logger2}. */
public final class Logger {

    public static void d(String tag, String msg) {
        Logger2.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger2.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void log(String msg) {
        Logger2.log(msg);
    }

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }
}
