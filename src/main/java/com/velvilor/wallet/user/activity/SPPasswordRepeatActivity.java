/*
 * Second step of first-time pay password setup: takes the confirming six-digit entry on the secure
 * keyboard and submits it together with the first entry and the request number. When the keyboard
 * reports a valid result, sendSetPasswordRequest enqueues SetPayPwd2Request. On success, the
 * keyboard password and the response go back to SPPasswordSettingActivity through its launch
 * method, and that screen's onNewIntent passes them to the service listener. On failure the screen
 * either offers a dialog that leads back to the setting screen or finishes with a failure result
 * and message. The launcher must supply the "result" and "pay_pwd" extras.
 */
package com.velvilor.wallet.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.bean.SPResponseCode;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.user.net.SetPayPwd2Request;
import com.velvilor.wallet.user.response.SPSetPwdResp;

public class SPPasswordRepeatActivity extends BaseActivity implements SPSafeKeyboard.KeyboardListener, SPSixInputBox.OnBoxClickListener {
    private SPSafeKeyboard safeKeyboard;
    private SPSixInputBox sixInputBox;
    /**
     * Request number from the "result" extra, which SPPasswordSettingActivity fills from its
     * helper's getRequestNo; sent as "requestNo".
     */
    private String requestNo;
    /**
     * First-step password from the "pay_pwd" extra; sent as "payPwd" next to this screen's entry.
     */
    private String payPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_password_general);
        initViews();
    }

    private void initViews() {
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays while a
        // password is typed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setTitleName(getResources().getString(R.string.wifipay_set_pp_verify));
        sixInputBox = findViewById(R.id.wifipay_pp_general_safe_edit);
        safeKeyboard = findViewById(R.id.wifipay_pp_general_safe_keyboard);
        String note = getString(R.string.wifipay_set_pp_note_repeat);
        TextView noteView = findViewById(R.id.wifipay_pp_general_note);
        noteView.setText(note);
        requestNo = getIntent().getStringExtra("result");
        payPassword = getIntent().getStringExtra("pay_pwd");
        sixInputBox.setListener(this);
        safeKeyboard.setListener(this);
    }

    protected void sendSetPasswordRequest() {
        // Hides the keyboard before the network call so no further keys change getPassword while
        // the request is in flight.
        safeKeyboard.hide();
        SetPayPwd2Request request = new SetPayPwd2Request();
        request.addParam("requestNo", requestNo);
        request.addParam("payPwd", payPassword);
        // This screen's own entry is sent as "payRePwd", and the same getPassword value is later
        // forwarded as the token in onSetPwdSuccess.
        request.addParam("payRePwd", safeKeyboard.getPassword());
        request.buildNetCall().enqueue(new GenericNetCallback<SPSetPwdResp>() {
            @Override
            public void onSuccess(@NonNull SPSetPwdResp spSetPwdResp, Object tag) {
                onSetPwdSuccess(spSetPwdResp);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                // Login-expired codes return false, so they are not consumed here; every other
                // code is handed to onSetPwdFailure, whose boolean becomes the handled flag.
                return NetResponseCodes.getLoginExpiredCodes().contains(errorInfo.getCode()) ? false : onSetPwdFailure(errorInfo);
            }

            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
                dismissLoadingDialog();
            }

            @Override
            public void onCancel(Object tag) {
                super.onCancel(tag);
                clearDialogs();
            }
        });
    }

    /**
     * Acts only on a non-null SPSetPwdResp. The bundle keys "set_password_parms" and
     * "set_password_request" must match the reads in SPPasswordSettingActivity.onNewIntent.
     * CLEAR_TOP with SINGLE_TOP brings the existing setting screen forward and removes this one
     * above it.
     */
    public void onSetPwdSuccess(Object result) {
        if (result != null) {
            String sourceType = getIntent().getStringExtra("dot_source_type");
            if (result instanceof SPSetPwdResp) {
                SPSetPwdResp resp = (SPSetPwdResp) result;
                AnalyticsReporter.reportSourceResponse(this, sourceType, resp.getErrorCode(), resp.getErrorMessage());
                Bundle bundle = new Bundle();
                bundle.putString("set_password_parms", safeKeyboard.getPassword());
                bundle.putSerializable("set_password_request", (SPSetPwdResp) result);
                SPPasswordSettingActivity.launch(this, bundle);
            }
        }
    }

    /**
     * Returns true only for a non-null ErrorInfo. A null or any other type returns false and
     * leaves the error unhandled.
     */
    public boolean onSetPwdFailure(Object result) {
        if (result != null) {
            String sourceType = getIntent().getStringExtra("dot_source_type");
            if (result instanceof ErrorInfo) {
                ErrorInfo errorInfo = (ErrorInfo) result;
                AnalyticsReporter.reportSourceResponse(this, sourceType, errorInfo.getCode(), errorInfo.getMessage());
                // A lost request cannot simply be retried here, so the dialog's button routes back
                // to the setting screen instead of finishing with a result.
                if (SPResponseCode.SET_PP_REQUEST_LOSE.getCode().equals(errorInfo.getCode())) {
                    showCancelMessage(SPResponseCode.SET_PP_REQUEST_LOSE.getDesc());
                } else {
                    Intent data = new Intent();
                    data.putExtra("set_pwd_fail_message", errorInfo.getMessage());
                    // result code read by SPPasswordSettingActivity to show the failure message
                    setResult(1121212, data);
                    finish();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBoxClick() {
        safeKeyboard.show();
    }

    @Override
    public void onDelete(boolean all) {
        if (all) {
            sixInputBox.clearAll();
        } else {
            sixInputBox.delete();
        }
    }

    @Override
    public void onInputChanged() {
        sixInputBox.append();
    }

    /**
     * On success the entry is submitted. On failure an analytics event with the keyboard's code
     * and message is reported, an error is shown and the keyboard is reset so the user types the
     * confirmation again.
     */
    @Override
    public void onResult(boolean success, String resultCode, String resultMsg) {
        clearDialogs();
        if (success) {
            sendSetPasswordRequest();
        } else {
            AnalyticsReporter.reportResponse(this, EventNames.commonWalletError, "8004", String.format("pwd_repeat(%b): ResultCode =%s,resultMsg=%s", DeviceInfo2.getInstance().hasFeature("LX-16400"), resultCode, resultMsg));
            String errorMsg = getString(R.string.wifipay_pwd_crypto_error);
            showNoSpaceConfirm(errorMsg);
            resetInputBox();
        }
    }

    /**
     * Same two keyboard calls, in the same order, that the other password screens use to clear an
     * entry.
     */
    private void resetInputBox() {
        safeKeyboard.onFunctionKey(true);
        safeKeyboard.init();
    }

    @Override
    public void onInputComplete() {
        dismissLoadingDialog();
    }

    @Override
    public void onBackPressed() {
        showCancelMessage(getString(R.string.wifipay_alert_cancel_set_pp));
    }

    /**
     * Returning true tells the caller that back is blocked; the cancel dialog handles leaving
     * instead.
     */
    @Override
    public boolean isBackBlocked() {
        showCancelMessage(getString(R.string.wifipay_alert_cancel_set_pp));
        return true;
    }

    /**
     * Single-button dialog whose button returns to the setting screen.
     */
    private void showCancelMessage(String message) {
        String title = null;
        showCancelableDialog(title, message, getString(R.string.wifipay_alert_btn_i_know), new AlertDialog2.NegativeListener() {
            @Override
            public void onNegative() {
                returnToSettingActivity();
            }
        }, null, null, false);
    }

    /**
     * A null bundle leaves the intent without extras, so SPPasswordSettingActivity.onNewIntent
     * takes its no-extras branch and reports failure code -3 to the listener.
     */
    private void returnToSettingActivity() {
        SPPasswordSettingActivity.launch(this, null);
    }
}
