/*
 * Second step of resetting a pay password: takes the confirming entry and submits
 * ConfirmResetPwd2Request with the request number, the first entry and this entry. On success the
 * server's result message is shown and the screen finishes. Any error other than login-expired
 * starts a new SPResetPPActivity carrying the request number and the error message, then finishes,
 * so the user starts over from the first entry. Login-expired codes are left to the callback's
 * default handling.
 */
package com.velvilor.wallet.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.user.net.ConfirmResetPwd2Request;
import com.velvilor.wallet.user.response.SPResetPPConfirmResp;

public class SPResetPPRepeatActivity extends BaseActivity implements SPSafeKeyboard.KeyboardListener, SPSixInputBox.OnBoxClickListener {
    private SPSixInputBox sixInputBox;
    private SPSafeKeyboard safeKeyboard;
    /**
     * Request number from the "result" extra; sent as "requestNo" and passed back to
     * SPResetPPActivity on failure.
     */
    private String requestNo;
    /**
     * First-step password from the "pay_pwd" extra; sent as "payPwd".
     */
    private String payPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_password_general);
        setTitleName(getResources().getString(R.string.wifipay_set_pp_verify));
        requestNo = getIntent().getStringExtra("result");
        payPassword = getIntent().getStringExtra("pay_pwd");
        initViews();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void initViews() {
        sixInputBox = findViewById(R.id.wifipay_pp_general_safe_edit);
        safeKeyboard = findViewById(R.id.wifipay_pp_general_safe_keyboard);
        String note = getString(R.string.wifipay_reset_pp_note_repeat);
        TextView noteView = findViewById(R.id.wifipay_pp_general_note);
        noteView.setText(note);
        safeKeyboard.setListener(this);
        sixInputBox.setListener(this);
    }

    /**
     * Called only from onResult, after the keyboard has been hidden.
     */
    protected void sendResetPasswordRequest() {
        ConfirmResetPwd2Request request = new ConfirmResetPwd2Request();
        request.addParam("requestNo", requestNo);
        request.addParam("payPwd", payPassword);
        request.addParam("payRePwd", safeKeyboard.getPassword());
        request.buildNetCall().enqueue(new GenericNetCallback<SPResetPPConfirmResp>() {
            @Override
            public void onSuccess(@NonNull SPResetPPConfirmResp spSetPwdResp, Object tag) {
                // The server's resultMessage is shown through showErrorMessage even on success,
                // before the screen closes.
                showErrorMessage(spSetPwdResp.resultMessage);
                finish();
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                // Returning false leaves login-expired codes unhandled here; every other code is
                // consumed by returning true.
                if (NetResponseCodes.getLoginExpiredCodes().contains(errorInfo.getCode())) {
                    return false;
                } else {
                    // Only the request number and the error message are forwarded; no cashier type
                    // is passed, so the new reset screen's give-up path never opens the deposit
                    // action.
                    Intent intent = new Intent(AppContext.getInstance().getApplication(), SPResetPPActivity.class);
                    intent.putExtra("result", requestNo);
                    intent.putExtra("set_pwd_fail_message", errorInfo.getMessage());
                    startActivity(intent);
                    finish();
                }
                return true;
            }

            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
                hideLoading();
            }

            @Override
            public void onCancel(Object tag) {
                super.onCancel(tag);
                clearDialogs();
            }
        });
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
     * On success the keyboard is hidden and the entry submitted. On failure an analytics event is
     * reported, an error is shown and the keyboard is reset for another try.
     */
    @Override
    public void onResult(boolean success, String resultCode, String resultMsg) {
        clearDialogs();
        if (success) {
            safeKeyboard.hide();
            sendResetPasswordRequest();
        } else {
            AnalyticsReporter.reportResponse(this, EventNames.commonWalletError, "8004", String.format("reset_pp_repeat(%b): ResultCode =%s,resultMsg=%s", DeviceInfo2.getInstance().hasFeature("LX-16400"), resultCode, resultMsg));
            String errorMsg = getString(R.string.wifipay_pwd_crypto_error);
            showNoSpaceConfirm(errorMsg);
            resetInputBox();
        }
    }

    /**
     * Same two keyboard calls, in the same order, used by the other password screens to clear an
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

    /**
     * Returns true so back counts as blocked; the give-up dialog handles leaving.
     */
    @Override
    public boolean isBackBlocked() {
        showGiveUpDialog();
        return true;
    }

    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    /**
     * The "yes" button simply finishes the screen. Because the first reset screen finished itself
     * earlier, nothing from the reset flow is left underneath.
     */
    public void showGiveUpDialog() {
        showCancelableDialog("", getString(R.string.wifipay_give_up_set_pp), getString(R.string.wifipay_common_yes), new AlertDialog2.NegativeListener() {
            @Override
            public void onNegative() {
                finish();
            }
        }, getString(R.string.wifipay_common_no), null, true);
    }
}
