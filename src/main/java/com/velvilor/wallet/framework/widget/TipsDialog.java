package com.velvilor.wallet.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog of the given size showing the given content view.
 */
public class TipsDialog extends Dialog {
    public TipsDialog(Context context, int width, int height, View content, int theme, boolean cancelable) {
        super(context, theme);
        setContentView(content, new ViewGroup.LayoutParams(width, height));
        setCancelable(cancelable);
    }
}
