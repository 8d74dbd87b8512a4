/*
 * Shows a modal alert with an optional title, a message and one or two buttons, drawn from a
 * layout resource on a rounded white background. Text and listeners are kept in fields, set either
 * through the setters or by Builder, which copies AlertParams onto a new instance. onCreate runs
 * on the first show, finds the views and binds the stored values. Button text must therefore be
 * set before that first show, while the title and message setters also update views that already
 * exist. Button clicks, and the back key when a back listener is set, dismiss the dialog unless
 * its Activity is finishing, then call the registered listener.
 */
package com.velvilor.wallet.framework.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;

public class AlertDialog2 extends Dialog {
    /**
     * Used before each dismiss to check whether the owning Activity is finishing; it is cast to
     * Activity there, so the dialog needs an Activity context.
     */
    private Context mContext;
    private TextView mTitleView;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private TextView mMessageView;
    private CharSequence mButtonPositiveText;
    private CharSequence mButtonNegativeText;
    private NegativeListener negativeListener;
    private PositiveListener positiveListener;
    private AlertBackListener backListener;
    private TextView negativeButtonView, positiveButtonView;
    private LinearLayout contentPanel;
    private FrameLayout messageFrame;
    /**
     * Loaded in initViews and used as the single button's text when neither button text was set.
     */
    private CharSequence defaultButtonText;

    /**
     * Private, so instances come only from Builder.create.
     */
    private AlertDialog2(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        // The no-title feature has to be requested before setContentView, or the request fails.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.wifipay_framework_dialog_alert);
        setCanceledOnTouchOutside(false);
        // initViews must run first, since bindData writes into the views it looks up.
        initViews();
        bindData();
    }

    private void initViews() {
        View dialogView = findViewById(R.id.wifipay_alert_parentPanel);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(getContext().getResources().getColor(R.color.wifipay_color_ffffff));
        // The radius is given in pixels, not dp.
        gd.setCornerRadius(10);
        dialogView.setBackgroundDrawable(gd);
        mTitleView = (TextView) findViewById(R.id.wifipay_alert_title);
        // Hidden by default; bindData shows it only when a non-empty title was stored.
        mTitleView.setVisibility(View.GONE);
        mMessageView = (TextView) findViewById(R.id.wifipay_alert_message);
        negativeButtonView = (TextView) findViewById(R.id.wifipay_alert_button1);
        positiveButtonView = (TextView) findViewById(R.id.wifipay_alert_button2);
        contentPanel = (LinearLayout) findViewById(R.id.wifipay_alert_contentPanel);
        messageFrame = (FrameLayout) findViewById(R.id.wifipay_alert_message_fl);
        defaultButtonText = getContext().getString(R.string.wifipay_common_confirm);
    }

    private void bindData() {
        positiveButtonView.setOnClickListener(clickListener);
        negativeButtonView.setOnClickListener(clickListener);
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mTitle);
        }
        // Set even when the message is null, which leaves the view empty.
        mMessageView.setText(mMessage);
        updateButtons();
        setOnKeyListener(keyListener);
    }

    /**
     * Shared by both buttons and dispatched on view id. In each branch the dialog is dismissed
     * first, unless the Activity is finishing, and the listener is called afterwards, so the
     * listener runs with this dialog already gone.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AutoTrackHelper.trackViewClick(v);
            int id = v.getId();
            if (id == R.id.wifipay_alert_button1) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    dismiss();
                }
                if (positiveListener != null) {
                    positiveListener.onPositive();
                }
            } else if (id == R.id.wifipay_alert_button2) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    dismiss();
                }
                if (negativeListener != null) {
                    negativeListener.onNegative();
                }
            }
        }
    };

    /**
     * Acts only on a back key with repeat count 0, so auto-repeated events from a held key are
     * ignored, and only when a back listener is set. It then dismisses unless the Activity is
     * finishing, calls onBack and consumes the event. In every other case it returns false, which
     * leaves the dialog's default back handling in place.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean isBack = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (backListener != null) {
                    if (mContext != null && !((Activity) mContext).isFinishing()) {
                        dismiss();
                    }
                    backListener.onBack();
                    isBack = true;
                }
            }
            return isBack;
        }
    };

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        }
    }

    /**
     * Stores the text for bindData and updates the view at once if onCreate has already run.
     */
    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    /**
     * Read only by updateButtons during onCreate, so a change after the first show does not reach
     * the button; the same holds for the negative text.
     */
    public void setPositiveButtonText(CharSequence positiveButtonText) {
        mButtonPositiveText = positiveButtonText;
    }

    public void setNegativeButtonText(CharSequence negativeButtonText) {
        mButtonNegativeText = negativeButtonText;
    }

    public interface NegativeListener {
        void onNegative();
    }

    public interface PositiveListener {
        void onPositive();
    }

    public interface AlertBackListener {
        void onBack();
    }

    public void setNegativeListener(NegativeListener listener) {
        this.negativeListener = listener;
    }

    public void setPositiveListener(PositiveListener listener) {
        this.positiveListener = listener;
    }

    public void setBackListener(AlertBackListener listener) {
        this.backListener = listener;
    }

    /**
     * Two buttons appear only when both texts are set. Otherwise the negative button is hidden and
     * the other button shows the first non-null of the positive text, the negative text and the
     * default confirm string. For example, setting only a negative text of "Cancel" gives a single
     * button reading "Cancel". The chosen text is written back to mButtonPositiveText.
     */
    private void updateButtons() {
        if (mButtonPositiveText != null && mButtonNegativeText != null) {
            positiveButtonView.setText(mButtonPositiveText);
            negativeButtonView.setText(mButtonNegativeText);
        } else {
            mButtonPositiveText = mButtonPositiveText != null ? mButtonPositiveText : mButtonNegativeText != null ? mButtonNegativeText : defaultButtonText;
            negativeButtonView.setVisibility(View.GONE);
            positiveButtonView.setText(mButtonPositiveText);
        }
    }

    /**
     * 设置 contentPanel
     */
    public void setContentPanelView(View view) {
        // contentPanel is found in initViews, so before the first show it is null and the call
        // does nothing.
        replaceContent(contentPanel, view);
    }

    /**
     * 设置 message panel
     */
    public void setMessageFrameView(View view) {
        // Like setContentPanelView, this has an effect only after onCreate has found messageFrame.
        replaceContent(messageFrame, view);
    }

    /**
     * 隐藏原有子视图并添加新视图
     */
    private void replaceContent(ViewGroup contentPanel, View view) {
        // Does nothing if either argument is null. Old children stay attached but hidden: with two
        // existing children, one call leaves three, the first two GONE. A repeated call also hides
        // the view added by the earlier one.
        if (contentPanel != null && view != null) {
            for (int i = 0; i < contentPanel.getChildCount(); i++) {
                View child = contentPanel.getChildAt(i);
                child.setVisibility(View.GONE);
            }
            contentPanel.addView(view);
        }
    }

    /**
     * Staging copy of the dialog's settings, held by Builder and transferred to the dialog by
     * apply.
     */
    private static class AlertParams {
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mButtonNegativeText;
        private CharSequence mButtonPositiveText;
        private NegativeListener negativeListener;
        private PositiveListener positiveListener;
        private AlertBackListener backListener;

        /**
         * Texts are copied only when non-null, so the dialog keeps its own defaults, but all three
         * listeners are always assigned, null included.
         */
        public void apply(AlertDialog2 alert) {
            if (null != mTitle) {
                alert.setTitle(mTitle);
            }
            if (null != mMessage) {
                alert.setMessage(mMessage);
            }
            if (null != mButtonNegativeText) {
                alert.setNegativeButtonText(mButtonNegativeText);
            }
            if (null != mButtonPositiveText) {
                alert.setPositiveButtonText(mButtonPositiveText);
            }
            alert.setBackListener(backListener);
            alert.setNegativeListener(negativeListener);
            alert.setPositiveListener(positiveListener);
        }
    }

    public static class Builder {
        private Context mContext;
        private AlertParams params;

        public Builder(Context context) {
            this.mContext = context;
            params = new AlertParams();
        }

        /**
         * Returns a dialog that has not been shown; its views are created later, when show runs
         * onCreate.
         */
        public AlertDialog2 create() {
            AlertDialog2 dialog = new AlertDialog2(mContext);
            params.apply(dialog);
            return dialog;
        }
    }
}
