package com.velvilor.core.util;

/**
 * Utility class for preventing user from quickly clicking on the widget more.
 */

public class ClickGuard {

    private static long lastClickTime = 0;

    /**
     * True when under 500 ms have passed since the last accepted click. Rejected clicks don't
     * reset the time, so steady tapping still gets through every 500 ms. One static timestamp is
     * shared by all callers.
     */
    public static boolean isFastClick() {
        // click too quick after last click
        long now = System.currentTimeMillis();
        long duration = now - lastClickTime;
        boolean trickyClick = (0 < duration) && (duration < 500);
        if (!trickyClick) {
            lastClickTime = now;
        }
        return trickyClick;
    }
}
