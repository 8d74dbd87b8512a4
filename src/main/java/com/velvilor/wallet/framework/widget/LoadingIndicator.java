/*
 * Shows a loading dialog that the user cannot cancel: a rounded translucent panel with a text
 * label and a row of dots, where one highlighted dot steps to the next every 200 ms. onCreate
 * builds the panel and three dots and starts the dot loop on a WeakHandler. show() restarts that
 * loop and dismiss() stops it by clearing every pending callback on the handler. DotsAnimator
 * reschedules itself on each tick and shares the dots list and the currentDot index with the
 * dialog.
 */
package com.velvilor.wallet.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilor.core.util.ScreenUtils;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.other.StringConfig;

import java.util.ArrayList;
import java.util.List;

public class LoadingIndicator extends Dialog {
    private DotsAnimator dotsAnimator;
    /**
     * Every timed dot update is posted through this one handler, so a single
     * removeCallbacksAndMessages(null) cancels the whole loop.
     */
    private com.velvilor.wallet.framework.utils.WeakHandler handler;
    private LinearLayout dotContainer;
    private List<ImageView> dots = new ArrayList<>();
    public Context mContext;
    /**
     * Index of the dot that is highlighted now; DotsAnimator switches it back to the normal
     * drawable before highlighting the next one.
     */
    private int currentDot;

    public LoadingIndicator(Context context) {
        super(context);
        mContext = context;
        handler = new com.velvilor.wallet.framework.utils.WeakHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // A color of 0 makes the window background fully transparent, so only the rounded panel is
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 14) {
            // A dim amount of 0 leaves the screen behind the dialog undimmed.
            window.setDimAmount(0);
        }
        setContentView(com.velvilor.wallet.R.layout.wifipay_framework_dialog_pay_loading);
        View parentPanel = findViewById(com.velvilor.wallet.R.id.wifipay_pay_loading_parentPanel);
        TextView title = (TextView) findViewById(com.velvilor.wallet.R.id.wifipay_framework_pay_loading_text);
        String themeText = AppInfo.getTheme().getLoadingText();
        // The theme's loading text is used when it is set; a null or empty value falls back to the
        // configured string.
        title.setText(TextUtils.isEmpty(themeText) ? StringConfig.getInstance().getString("wifipay_bill_detail_pay") : themeText);
        setCanceledOnTouchOutside(false);
        // Neither the back key nor a touch outside closes the dialog; only an explicit dismiss()
        // does.
        setCancelable(false);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ScreenUtils.dp2px(7));
        // The panel background is a rectangle with 7 dp rounded corners, filled with the
        // translucent color resource.
        drawable.setColor(getContext().getResources().getColor(com.velvilor.wallet.R.color.wifipay_color_8c000000));
        parentPanel.setBackgroundDrawable(drawable);
        dotContainer = (LinearLayout) findViewById(com.velvilor.wallet.R.id.wifipay_framework_pay_loading_dots);
        createDots(3);
        if (dotsAnimator == null) {
            dotsAnimator = new DotsAnimator();
        }
        // Schedules the first tick. show() clears this and posts again, so after the first show
        // only one chain is pending.
        handler.postDelayed(dotsAnimator, 200L);
    }

    /**
     * Rebuilds the dots from scratch: it empties both the container and the list, draws dot 0 as
     * selected and gives each later dot a 7 dp left margin. It needs dotContainer, which is
     * assigned in onCreate.
     */
    public void createDots(int num) {
        dotContainer.removeAllViews();
        if (dots.size() > 0) {
            dots.clear();
        }
        for (int i = 0; i < num; i++) {
            ImageView temp = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                temp.setBackgroundResource(com.velvilor.wallet.R.drawable.wifipay_framework_loading_dot_select);
            } else {
                temp.setBackgroundResource(com.velvilor.wallet.R.drawable.wifipay_framework_loading_dot_normal);
                params.leftMargin = ScreenUtils.dp2px(7);
            }
            temp.setLayoutParams(params);
            dots.add(temp);
            dotContainer.addView(temp);
        }
    }

    @Override
    public void show() {
        super.show();
        if (dotsAnimator != null) {
            // Clearing first keeps a second chain from starting; two chains would move the
            // highlight twice every 200 ms.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(dotsAnimator, 200L);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the self-rescheduling loop, which would otherwise keep posting after the dialog
        // has closed.
        handler.removeCallbacksAndMessages(null);
    }

    private class DotsAnimator implements Runnable {

        /**
         * Starts at 1 because createDots already highlights dot 0, so the first tick moves to dot
         * 1. It is never reset, so a dialog shown again continues the cycle where it stopped.
         */
        private int position = 1;

        @Override
        public void run() {
            dots.get(currentDot).setBackgroundResource(com.velvilor.wallet.R.drawable.wifipay_framework_loading_dot_normal);
            // With 3 dots: tick 1 unhighlights 0 and highlights 1; tick 2 unhighlights 1 and
            // highlights 2; tick 3 gives 3 % 3 = 0 and wraps back to dot 0.
            currentDot = (position) % dots.size();
            dots.get(position % dots.size()).setBackgroundResource(com.velvilor.wallet.R.drawable.wifipay_framework_loading_dot_select);
            position++;
            handler.postDelayed(dotsAnimator, 200L);
        }
    }

}
