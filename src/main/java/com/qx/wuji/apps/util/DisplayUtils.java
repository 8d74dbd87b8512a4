package com.qx.wuji.apps.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qx.wuji.ApplicationHolder;

public class DisplayUtils {

    /** dp to pixels at the screen's density, rounded. */
    public static int dp2px(float dp) {
        return Math.round(dp * ApplicationHolder.getContext().getResources().getDisplayMetrics().density);
    }

    /** Pixels to dp at the screen's density, rounded. */
    public static int px2dp(float px) {
        return Math.round(px / ApplicationHolder.getContext().getResources().getDisplayMetrics().density);
    }

    /** The screen's width in pixels. */
    public static int getScreenSize(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Whether pages draw under the status bar (translucent bars, Android 4.4 on). */
    public static boolean isImmersive() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** The system navigation bar's height in pixels, 0 when the system names none. */
    public static int getNavigationBarHeight() {
        Resources res = ApplicationHolder.getContext().getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The system status bar's height in pixels, 0 when the system names none. */
    public static int getStatusBarHeight() {
        Resources res = ApplicationHolder.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Shows the label text on its background; an empty label hides both. */
    public static void showLabel(View background, TextView textView, String label) {
        int visibility = TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE;
        textView.setText(label);
        textView.setVisibility(visibility);
        background.setVisibility(visibility);
    }
}
