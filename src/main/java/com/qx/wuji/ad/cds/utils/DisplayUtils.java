/*
 * Reads the screen size in pixels and converts dp to pixels using the resources' display metrics.
 */
package com.qx.wuji.ad.cds.utils;

import android.content.Context;

public class DisplayUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10.5 dp at density 1.5 is 15.75, which becomes 16.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
