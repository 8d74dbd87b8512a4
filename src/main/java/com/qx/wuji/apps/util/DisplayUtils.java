package com.qx.wuji.apps.util;

import com.qx.wuji.ApplicationHolder;

public class DisplayUtils {

    /** dp to pixels at the screen's density, rounded. */
    public static int dp2px(float dp) {
        return Math.round(dp * ApplicationHolder.getContext().getResources().getDisplayMetrics().density);
    }
}
