/*
 * Shows alerts, progress dialogs, loading indicators and toasts over one activity. Every show call
 * first runs dismissTask through runOnUiThread and then its own task the same way. So on the UI
 * thread the previous tracked dialog is closed before the next one is built. Each dialog task
 * stores what it shows in mDialog, and dismissTask clears it. All calls become no-ops once the
 * activity is null or finishing.
 */
package com.velvilor.wallet.bizbase.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.LoadingDialog;
import com.velvilor.wallet.framework.widget.LoadingIndicator;

public class DialogHelper {
    /**
     * Package-visible and read by every task. All tasks reach the UI thread through it, so a null
     * activity turns every show into a no-op.
     */
    Activity mActivity;
    private Dialog mDialog;
    /**
     * mDialog is cleared only when a showing dialog is dismissed. A tracked dialog that is no
     * longer showing keeps its reference until a later task replaces it.
     */
    private Runnable dismissTask = new Runnable() {

        @Override
        public void run() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    };

    public DialogHelper(Activity activity) {
        this.mActivity = activity;
    }

    public void showDialog(String title, String message, String leftBtnText, AlertDialog2.NegativeListener leftListener, String rightBtnText,
                           AlertDialog2.PositiveListener rightListener) {
        // Cancelable by default, which covers both back press and touch outside in showTask.
        showDialog(title, message, leftBtnText, leftListener, rightBtnText, rightListener, true);
    }

    public void showDialog(String title, String message, String leftBtnText, AlertDialog2.NegativeListener leftListener, String rightBtnText,
                           AlertDialog2.PositiveListener rightListener, boolean cancelable) {
        dismissDialog();
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new DialogTask(title, message, leftBtnText, leftListener, rightBtnText, rightListener, cancelable));
        }
    }

    public void showDialog(String title, String message, String leftBtnText, AlertDialog2.NegativeListener leftListener, String rightBtnText,
                           AlertDialog2.PositiveListener rightListener, boolean cancelable, View view) {
        dismissDialog();
        if (mActivity != null && !mActivity.isFinishing()) {
            // The null is the back listener, so this overload never sets an AlertBackListener.
            mActivity.runOnUiThread(new DialogTask(title, message, leftBtnText, leftListener, rightBtnText, rightListener, null, cancelable, view));
        }
    }

    public void dismissDialog() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(dismissTask);
        }
    }

    public void showProgress(String message) {
        this.showProgress(message, true);
    }

    public void showProgress(String message, boolean cancelable) {
        dismissDialog();
        if (mActivity != null && !mActivity.isFinishing()) {
            // cancelable goes straight to LoadingDialog.show.
            mActivity.runOnUiThread(new ProgressTask(message, cancelable));
        }
    }

    public void showLoadingDialog() {
        dismissDialog();
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new LoadingTask());
        }
    }

    public void showToast(String message) {
        // 2000 here and Toast.LENGTH_LONG for the long variant go straight to Toast.makeText as its
        // duration argument.
        this.showToast(message, 2000);
    }

    public void showLongToast(String message) {
        this.showToast(message, Toast.LENGTH_LONG);
    }

    public void showToast(String message, int duration) {
        // Toasts also close the tracked dialog before they appear.
        dismissDialog();
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new ToastTask(message, duration));
        }
    }

    private class ToastTask implements Runnable {
        private String mMessage;
        private int mDuration;

        public ToastTask(String message, int duration) {
            this.mMessage = message;
            this.mDuration = duration;
        }

        @Override
        public void run() {
            // A null or empty message shows nothing. The toast is built on the application
            // context.
            if (!TextUtils.isEmpty(mMessage)) {
                Toast.makeText(mActivity.getApplicationContext(), mMessage, mDuration).show();
            }
        }
    }

    private class LoadingTask implements Runnable {
        @Override
        public void run() {
            // The indicator is built before the finishing check. If the activity is finishing, it
            // is never shown and mDialog keeps its previous value.
            LoadingIndicator dialog = new LoadingIndicator(mActivity);
            if (mActivity != null && !mActivity.isFinishing()) {
                dialog.show();
                mDialog = dialog;
            }
        }
    }

    private class ProgressTask implements Runnable {
        private String mMessage;
        private boolean cancelable;

        public ProgressTask(String message, boolean cancelable) {
            this.mMessage = message;
            this.cancelable = cancelable;
        }

        @Override
        public void run() {
            // Unlike LoadingTask, this has no finishing check of its own and relies on the one
            // made before the task was queued. An empty message leaves setMessage uncalled.
            LoadingDialog dialog = new LoadingDialog(mActivity);
            if (!TextUtils.isEmpty(mMessage)) {
                dialog.setMessage(mMessage);
            }
            dialog.show(cancelable);
            mDialog = dialog;
        }

    }

    /**
     * Two-step show. run() executes on the UI thread through runOnUiThread and creates a Handler
     * on that looper, so showTask runs on a later message. A dismissal queued right after the
     * show, as the presenters' failure paths do, therefore leaves the alert up.
     */
    private class DialogTask implements Runnable {
        String title;
        String message;
        String positiveText;
        String negativeText;
        AlertDialog2.NegativeListener positiveListener;
        AlertDialog2.PositiveListener negativeListener;
        View customView;
        private AlertDialog2.AlertBackListener dialogListener;
        private Handler handler;
        private Runnable showTask = new Runnable() {

            @Override
            public void run() {
                if (mActivity != null && !mActivity.isFinishing()) {
                    AlertDialog2 dialog = new AlertDialog2.Builder(mActivity).create();
                    if (!TextUtils.isEmpty(title)) {
                        dialog.setTitle(title);
                    }
                    if (!TextUtils.isEmpty(message)) {
                        dialog.setMessage(message);
                    }
                    // A listener is attached only when its button text is non-empty. The positive
                    // text pairs with setNegativeListener(positiveListener) and the negative text
                    // with setPositiveListener(negativeListener).
                    if (!TextUtils.isEmpty(positiveText)) {
                        dialog.setPositiveButtonText(positiveText);
                        dialog.setNegativeListener(positiveListener);
                    }
                    if (!TextUtils.isEmpty(negativeText)) {
                        dialog.setNegativeButtonText(negativeText);
                        dialog.setPositiveListener(negativeListener);
                    }
                    if (dialogListener != null) {
                        dialog.setBackListener(dialogListener);
                    }
                    // Cancel-on-touch and the custom view are applied after show(). A custom view,
                    // when given, goes into the message frame.
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(cancelable);
                    if (customView != null) {
                        dialog.setMessageFrameView(customView);
                    }
                    Window dialogWindow = dialog.getWindow();
                    if (dialogWindow != null) {
                        // Computed once per task and then reused. The width is 80% of the default
                        // display width, e.g. 1080 px gives (int)(1080 × 0.8) = 864 px, and the
                        // other attributes keep the window's own values.
                        if (layoutParams == null) {
                            WindowManager windowManager = mActivity.getWindowManager();
                            Display d = windowManager.getDefaultDisplay();
                            layoutParams = dialogWindow.getAttributes();
                            layoutParams.width = (int) (d.getWidth() * 0.8);
                        }
                        dialogWindow.setAttributes(layoutParams);
                    }
                    dialog.setCancelable(cancelable);
                    mDialog = dialog;
                } else {
                    // When the activity is finishing, nothing is shown and mDialog is left
                    // unchanged.
                    handler.removeCallbacks(showTask);
                }
            }
        };
        /**
         * Controls both back-press cancel and cancel-on-touch-outside.
         */
        boolean cancelable;
        private WindowManager.LayoutParams layoutParams;

        /**
         * The short form, with no back listener and no custom view.
         */
        public DialogTask(String title, String message, String positiveText, AlertDialog2.NegativeListener positiveListener, String negativeText, AlertDialog2.PositiveListener negativeListener, boolean cancelable) {
            this(title, message, positiveText, positiveListener, negativeText, negativeListener, null, cancelable, null);
        }

        public DialogTask(String title, String message, String positiveText, AlertDialog2.NegativeListener positiveListener, String negativeText, AlertDialog2.PositiveListener negativeListener, AlertDialog2.AlertBackListener dialogListener,
                          boolean cancelable, View customView) {
            this.title = title;
            this.message = message;
            this.positiveText = positiveText;
            this.negativeText = negativeText;
            this.positiveListener = positiveListener;
            this.negativeListener = negativeListener;
            this.cancelable = cancelable;
            this.customView = customView;
            this.dialogListener = dialogListener;
        }

        @Override
        public void run() {
            if (mActivity != null && !mActivity.isFinishing()) {
                // A new Handler is made on each run, so handler is set only after run has
                // executed; showTask's else branch relies on that.
                handler = new Handler();
                handler.post(showTask);
            }
        }
    }
}
