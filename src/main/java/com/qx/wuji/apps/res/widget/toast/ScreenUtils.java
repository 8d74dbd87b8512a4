package com.qx.wuji.apps.res.widget.toast;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

/**
 * Builds a toast and shows it over the activity's content through ToastHelper. A context that is
 * no activity gets a system toast.
 */
public class ScreenUtils {
    private final Context context;
    private final CharSequence text;
    /** Seconds the toast stays. */
    private float duration = 2f;
    private boolean mask;
    /** Most lines of the centred toast's text. */
    private int mode = 1;
    private Drawable icon;

    public interface ToastClickListener {
        void onToastClick();
    }

    private ScreenUtils(Context context, CharSequence text) {
        this.context = context;
        this.text = text;
    }

    public static ScreenUtils makeToast(Context context, int textId) {
        return makeText(context, context.getText(textId));
    }

    public static ScreenUtils makeText(Context context, CharSequence text) {
        return new ScreenUtils(context, text);
    }

    public static ScreenUtils makeText(Context context, int resId) {
        return makeText(context, context.getText(resId));
    }

    public ScreenUtils setDuration(float seconds) {
        duration = seconds;
        return this;
    }

    /** With a mask, touches below the toast are blocked while it shows. */
    public ScreenUtils setMask(boolean mask) {
        this.mask = mask;
        return this;
    }

    public ScreenUtils setMode(int lines) {
        mode = lines;
        return this;
    }

    public ScreenUtils setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    /** The text in the middle of the screen. */
    public void show() {
        if (showsInWindow()) {
            ToastHelper.showMultiLineToast((Activity) context, text, duration, mode, mask);
        }
    }

    /** The text near the bottom of the screen. */
    public void showToast() {
        if (showsInWindow()) {
            ToastHelper.showBottomToast((Activity) context, text, duration);
        }
    }

    /** The text under an icon, the default one when none is set. */
    public void showWithIcon() {
        if (showsInWindow()) {
            ToastHelper.showHighlightToast((Activity) context, text, icon, duration, mask);
        }
    }

    /** The text under a turning progress. */
    public void showLoading() {
        if (showsInWindow()) {
            ToastHelper.showLoadingToast((Activity) context, text, duration, mask);
        }
    }

    public static void cancelToast() {
        ToastHelper.cancel();
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private boolean showsInWindow() {
        if (context instanceof Activity) {
            return true;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        return false;
    }
}
