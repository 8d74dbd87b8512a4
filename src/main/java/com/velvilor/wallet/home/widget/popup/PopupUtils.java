package com.velvilor.wallet.home.widget.popup;

import android.view.View;

/**
 * Measures a popup's content before it is shown, so its width and height are known.
 */
public class PopupUtils {
    public static void measureView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
    }
}
