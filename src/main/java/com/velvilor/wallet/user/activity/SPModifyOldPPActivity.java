/*
 * First step of the pay-password change: the user types the current password, and the server
 * checks it with CheckPayPwdRequest before SPModifyNewPPActivity opens. Keyboard events drive the
 * input box, and when the keyboard's onResult succeeds the value is stored in payPwd and sent by
 * verifyOldPwd. A rejected password opens a dialog that either resets the keyboard for another try
 * or starts recovery through RetrievePwdPresenter. That presenter calls onRetrieveDone back here
 * to close this screen once the recovery screen is launched. Login-expiry error codes are returned
 * as unhandled so the callback's default processing deals with them.
 */
package com.velvilor.wallet.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.request.CheckPayPwdRequest;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.user.modifypassword.RetrievePwdPresenter;

public class SPModifyOldPPActivity extends BaseActivity implements SPSafeKeyboard.KeyboardListener, SPSixInputBox.OnBoxClickListener,
        RetrievePwdPresenter.RetrieveCallback {
    private SPSafeKeyboard keyboard;
    private SPSixInputBox inputBox;
    /**
     * Set in onResult before verifyOldPwd runs; both the request and the success intent read this
     * field.
     */
    private String payPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_password_general);
        String title = getResources().getString(R.string.wifipay_setting_text_alter_password);
        setTitleName(title);
        initViews();
        // FLAG_SECURE hides the window from screenshots and the recent-apps preview during entry.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void initViews() {
        inputBox = (SPSixInputBox) findViewById(R.id.wifipay_pp_general_safe_edit);
        keyboard = (SPSafeKeyboard) findViewById(R.id.wifipay_pp_general_safe_keyboard);

        String note = ResourceUtils.getString(R.string.wifipay_verify_pp_note);
        TextView tv = (TextView) findViewById(R.id.wifipay_pp_general_note);
        tv.setText(note);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.wifipay_xxh_space_9px), 0, 0);
        inputBox.setListener(this);
        keyboard.setListener(this);
    }

    @Override
    public void onBoxClick() {
        keyboard.show();
    }

    @Override
    public void onDelete(boolean force) {
        if (force) {
            inputBox.clearAll();
        } else {
            inputBox.delete();
        }
    }

    @Override
    public void onInputChanged() {
        inputBox.append();
    }

    @Override
    public void onResult(boolean result, String code, String msg) {
        if (result) {
            // The order matters: verifyOldPwd reads payPwd, so the field must be filled first.
            payPwd = keyboard.getPassword();
            verifyOldPwd();
        } else {
            // Reports event code "8004" with the feature check plus the keyboard's result code and
            // message, then shows an error and resets the keyboard.
            AnalyticsReporter.reportResponse(SPModifyOldPPActivity.this, EventNames.commonWalletError, "8004",
                    String.format("modify_old_pp(%b): ResultCode =%s,resultMsg=%s", DeviceInfo2.getInstance().hasFeature("LX-16400"), code, msg));
            showNoSpaceConfirm(ResourceUtils.getString(R.string.wifipay_pwd_crypto_error));
            keyboard.onFunctionKey(true);
            keyboard.init();
        }
    }

    @Override
    public void onInputComplete() {
        dismissLoadingDialog();
    }

    protected void verifyOldPwd() {
        CheckPayPwdRequest request = new CheckPayPwdRequest();
        request.addParam("payPwd", payPwd);
        request.buildNetCall().execute(new GenericNetCallback<SPBaseNetResponse>() {

            @Override
            public void onSuccess(@NonNull SPBaseNetResponse response, Object id) {
                // Success delegates to onVerifySuccess, which checks the response's own success
                // flag.
                onVerifySuccess(response, id);

            }

            public void onVerifySuccess(@NonNull SPBaseNetResponse result, Object id) {
                // If the response is not successful nothing happens here, and the user stays on
                // this screen with the entered password.
                if (result != null && result.isSuccessful()) {
                    Intent intent = new Intent(SPModifyOldPPActivity.this, SPModifyNewPPActivity.class);
                    intent.putExtra("old_pwd", payPwd);
                    startActivity(intent);
                    // finish() drops this screen so backing out of the new-password step does not
                    // return to it.
                    finish();
                }

            }

            @Override
            public boolean handleError(@NonNull ErrorInfo info, Object id) {
                boolean handled;

                String resultCode = info.getCode();
                // Login-expiry codes return false so the error is treated as unhandled; this
                // screen shows nothing for them.
                if (NetResponseCodes.getLoginExpiredCodes().contains(resultCode)) {
                    handled = false;
                } else {
                    handled = true;
                    // Every other error, such as a wrong password, is shown with the server's
                    // message in the retry/recover dialog.
                    showVerifyError(info.getMessage());

                }
                return handled;
            }

        });
    }

    private void showVerifyError(String message) {

        showCancelableDialog("", message, ResourceUtils.getString(R.string.wifipay_forget_pay_pwd),
                new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        openRetrievePwd();
                    }
                }, ResourceUtils.getString(R.string.wifipay_alert_btn_i_know),
                new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        keyboard.onFunctionKey(true);
                        keyboard.init();
                    }
                },
                false);
    }

    private void openRetrievePwd() {
        // This activity is passed as both host and callback, so onRetrieveDone reaches it after
        // the recovery screen has been started.
        RetrievePwdPresenter mRetrivePresent = new RetrievePwdPresenter(this, this);
        mRetrivePresent.start();
    }

    @Override
    public void onRetrieveDone() {
        // Called only after the card query succeeded and SPRetrievePPActivity was launched;
        // closing here leaves no stale old-password screen behind it.
        finish();
    }


    @Override
    public boolean isBackBlocked() {
        // Returning true marks back as consumed; the give-up dialog decides whether to leave.
        confirmGiveUp();
        return true;
    }

    @Override
    public void onBackPressed() {
        confirmGiveUp();
    }

    public void confirmGiveUp() {
        // "Yes" sits in the negative slot and closes the screen; "no" has no listener and only
        // dismisses the dialog.
        showCancelableDialog("", getString(R.string.wifipay_give_up_modify_pp), getString(R.string.wifipay_common_yes), new AlertDialog2.NegativeListener() {

            @Override
            public void onNegative() {
                finish();
            }
        }, getString(R.string.wifipay_common_no), null, true);
    }
}
