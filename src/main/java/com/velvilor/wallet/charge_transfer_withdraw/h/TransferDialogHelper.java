/*
 * Builds two modal AlertDialog2 pop-ups for the transfer amount screen. One checks that the user
 * knows the first character of the payee's real name and reports a match through ResultListener.
 * The other edits a transfer note and writes it back into caller-supplied TextViews. Both dialogs
 * are shown first and then made non-cancellable, get their inflated input as the content panel,
 * request the soft keyboard after a 50 ms timer and are resized to 80% of screen width. In both,
 * the typed input is read in the NegativeListener; the PositiveListener does nothing.
 */
package com.velvilor.wallet.charge_transfer_withdraw.h;

import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velvilor.wallet.charge_transfer_withdraw.ui.SPTransferAmountInputActivity;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.R;

import java.util.Timer;
import java.util.TimerTask;

public class TransferDialogHelper {

    /**
     * Owning screen, used for strings, window metrics and messages; when it is null, both public
     * show methods return without building a dialog.
     */
    private SPTransferAmountInputActivity activity;
    /**
     * Input of the most recently shown explain dialog; it is reassigned on each show and read by
     * that dialog's listener when the button is pressed.
     */
    private EditText explainInput;
    /**
     * Input of the most recently shown verify dialog; it is reassigned on each show, including a
     * retry, and read by the listener at click time.
     */
    private EditText verifyInput;
    /**
     * Must be set through setVerifyListener before a correct name is entered, because
     * handleVerifyResult calls it without a null check.
     */
    private ResultListener verifyListener;

    public TransferDialogHelper(SPTransferAmountInputActivity activity) {
        this.activity = activity;
    }

    /**
     * 弹窗验证对方姓氏
     */
    public void showNameVerifyDialog(final String realName, final TextView positiveText) {
        if (activity == null) {
            return;
        }
        final AlertDialog2 dialog = new AlertDialog2.Builder(activity).create();
        dialog.setPositiveButtonText(getString(R.string.wifipay_common_confirm));
        dialog.setNegativeListener(new AlertDialog2.NegativeListener() {
            @Override
            public void onNegative() {
                // Blank input is ignored: nothing is compared and no result message or retry
                // dialog appears.
                if (!TextUtils.isEmpty(verifyInput.getText().toString().trim())) {
                    // Only the first character of realName is compared, so realName must be
                    // non-empty; with realName "Abc" the user has to type exactly "A".
                    boolean isCorrect = TextUtils.equals(verifyInput.getText().toString().trim(), realName.substring(0, 1));
                    handleVerifyResult(isCorrect, positiveText, realName);
                }
            }
        });
        dialog.setNegativeButtonText(getString(R.string.wifipay_common_cancel));
        dialog.setPositiveListener(new AlertDialog2.PositiveListener() {
            @Override
            public void onPositive() {

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setCancelable(false);
        View verifyView = LayoutInflater.from(activity).inflate(R.layout.wifipay_verify_llview, null);
        verifyInput = verifyView.findViewById(R.id.wifipay_verify_llview_edit);
        // The keyboard request fires 50 ms later on a timer thread, by which time
        // setContentPanelView below has already attached this input.
        focusAndShowKeyboard(verifyInput);
        verifyInput.setFocusableInTouchMode(true);
        verifyInput.requestFocus();
        TextView verifyText = verifyView.findViewById(R.id.wifipay_verify_llview_text);
        // The rest of the name is shown beside the input as a hint, e.g. "bc" for "Abc".
        verifyText.setText(realName.substring(1, realName.length()));
        dialog.setContentPanelView(verifyView);
        //处理宽度
        adjustDialogWidth(dialog);
    }

    /**
     * On a match, shows a success message, notifies the listener and hides positiveText; on a
     * miss, offers a retry dialog, so the listener only ever receives true.
     */
    private void handleVerifyResult(boolean isCorrect, TextView positiveText, final String realName) {
        if (isCorrect) {
            activity.showErrorMessage(getString(R.string.wifipay_name_verify_success));
            verifyListener.onVerified(isCorrect);
            positiveText.setVisibility(View.GONE);
        } else {
            activity.showDialog(null,
                    getString(R.string.wifipay_name_verify_fail),
                    getString(R.string.wifipay_common_repeat),
                    new AlertDialog2.NegativeListener() {
                        @Override
                        public void onNegative() {
                            // Retry rebuilds the whole dialog with a fresh input, which replaces
                            // verifyInput.
                            showNameVerifyDialog(realName, positiveText);
                        }
                    }, getString(R.string.wifipay_common_cancel), null);
        }

    }


    /**
     * 弹窗转账说明
     */
    public void showExplainDialog(final TextView positiveText, final TextView subTitleText) {
        if (activity == null) {
            return;
        }
        final AlertDialog2 dialog = new AlertDialog2.Builder(activity).create();
        dialog.setPositiveButtonText(getString(R.string.wifipay_common_confirm));
        dialog.setNegativeListener(new AlertDialog2.NegativeListener() {
            @Override
            public void onNegative() {
                // An empty note hides and clears positiveText and restores the "add" subtitle;
                // otherwise the note is shown and the subtitle switches to the "change" text.
                String explain = explainInput.getText().toString().trim();
                if (TextUtils.isEmpty(explain)) {
                    subTitleText.setText(getString(R.string.wifipay_transfer_add_explain));
                    positiveText.setVisibility(View.GONE);
                    positiveText.setText("");
                } else {
                    positiveText.setVisibility(View.VISIBLE);
                    positiveText.setText(explain);
                    subTitleText.setText(getString(R.string.wifipay_transfer_change));
                }
            }
        });
        dialog.setNegativeButtonText(getString(R.string.wifipay_common_cancel));
        dialog.setPositiveListener(new AlertDialog2.PositiveListener() {
            @Override
            public void onPositive() {

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setCancelable(false);
        View explainView = LayoutInflater.from(activity).inflate(R.layout.wifipay_transfer_explain_dialog, null);
        explainInput = explainView.findViewById(R.id.wifipay_transfer_dialog_input);
        // Prefills the input with the current note, so reopening the dialog edits the existing
        // text instead of starting blank.
        explainInput.setText(positiveText.getText().toString());
        focusAndShowKeyboard(explainInput);
        explainInput.setFocusableInTouchMode(true);
        explainInput.requestFocus();
        dialog.setContentPanelView(explainView);
        //处理宽度
        adjustDialogWidth(dialog);
    }

    /**
     * Called after show(), when the dialog window exists; sets the width to 80% of the default
     * display width, truncated to int, e.g. 1080 px becomes 864 px.
     */
    private void adjustDialogWidth(AlertDialog2 dialog) {
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = null;
            if (lp == null) {
                WindowManager m = activity.getWindowManager();
                Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
                lp = dialogWindow.getAttributes();
                lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
            }
            dialogWindow.setAttributes(lp);
        }
    }

    private String getString(int resId) {
        return activity.getString(resId);
    }

    private void focusAndShowKeyboard(final EditText mEditText) {
        // A new Timer per call runs the task once after 50 ms; the cancel() inside the task stops
        // that timer's thread after its single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mEditText.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
                timer.cancel();
            }
        }, 50);
    }

    /**
     * Replaces any earlier listener; only the latest one is notified.
     */
    public void setVerifyListener(ResultListener verifyListener) {
        this.verifyListener = verifyListener;
    }

    /**
     * Receives the outcome of the name check from handleVerifyResult.
     */
    public interface ResultListener {
        void onVerified(boolean verifyResult);
    }
}
