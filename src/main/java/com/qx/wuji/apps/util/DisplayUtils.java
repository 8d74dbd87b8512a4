package com.qx.wuji.apps.util;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qx.wuji.ApplicationHolder;

public class DisplayUtils {

    /** dp to pixels at the screen's density, rounded. */
    public static int dp2px(float dp) {
        return Math.round(dp * ApplicationHolder.getContext().getResources().getDisplayMetrics().density);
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
