/*
 * Unbinds a bank card after the user enters the pay password on a secure keyboard. The keyboard
 * and the input box call back into this activity: key presses add or remove boxes, and the
 * keyboard's onResult either submits the unbind or shows an encryption error. The unbind request
 * sends the agreement id from the intent together with the keyboard's password. A successful
 * unbind, the locked dialog's acknowledge button and the failure dialog's cancel button all end
 * with result code 4097. Forgetting the password opens RetrievePwdPresenter, and its completion
 * closes this page.
 */
package com.velvilor.wallet.home.bankcard.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.bean.SPResponseCode;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.home.bankcard.request.CancelSignRequest;
import com.velvilor.wallet.user.modifypassword.RetrievePwdPresenter;

/**
 * 解绑
 */
public class SPUnBindCardActivity extends BaseActivity implements SPSafeKeyboard.KeyboardListener, SPSixInputBox.OnBoxClickListener, RetrievePwdPresenter.RetrieveCallback {

    private SPSixInputBox passwordBox;
    private SPSafeKeyboard safeKeyboard;
    /**
     * Agreement number from the intent extra agreement_id, sent as agreementNo; it is null if the
     * extra is missing.
     */
    private String agreementId;
    /**
     * Card number from the card_no extra, used only in the unbind analytics calls.
     */
    private String cardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_password_general);
        setTitleName(getResources().getString(R.string.wifipay_unbind_card_title));
        agreementId = getIntent().getStringExtra("agreement_id");
        cardNo = getIntent().getStringExtra("card_no");
        bindViews();
    }

    private void bindViews() {
        passwordBox = findViewById(R.id.wifipay_pp_general_safe_edit);
        safeKeyboard = findViewById(R.id.wifipay_pp_general_safe_keyboard);

        //下方提示文本
        String subText = getResources().getString(R.string.wifipay_verify_pp_note);
        TextView tvSub = findViewById(R.id.wifipay_pp_general_note);
        tvSub.setText(subText);
        tvSub.setGravity(Gravity.CENTER);
        tvSub.setPadding(0, getResources().getDimensionPixelSize(R.dimen.wifipay_xxh_space_9px), 0, 0);

        // Both listeners are this activity, so the keyboard and the box affect each other only
        // through the methods below.
        safeKeyboard.setListener(this);
        passwordBox.setListener(this);
    }

    @Override
    public void onBoxClick() {
        safeKeyboard.show();
    }

    @Override
    public void onDelete(boolean clearAll) {
        // clearAll empties every box at once; otherwise a single box is removed.
        if (clearAll) {
            passwordBox.clearAll();
        } else {
            passwordBox.delete();
        }
    }

    @Override
    public void onInputChanged() {
        passwordBox.append();
    }

    /**
     * Called by the keyboard with a success flag. On success the request is sent. On failure the
     * codes go to analytics under 8004, for example "unbind(true): ResultCode =E1,resultMsg=bad",
     * then the keyboard is reset and an error dialog is shown.
     */
    @Override
    public void onResult(boolean success, String resultCode, String result) {
        if (success) {
            submitUnbind();
        } else {
            AnalyticsReporter.reportResponse(this,
                    EventNames.commonWalletError, "8004",
                    String.format("unbind(%b): ResultCode =%s,resultMsg=%s",
                            DeviceInfo2.getInstance().hasFeature(""),
                            resultCode, result));
            resetKeyboard();
            showNoSpaceConfirm(ResourceUtils.getString(R.string.wifipay_pwd_crypto_error));
        }
    }

    @Override
    public void onInputComplete() {
        dismissLoadingDialog();
    }

    /**
     * 提交解绑请求
     */
    protected void submitUnbind() {
        CancelSignRequest request = new CancelSignRequest();
        request.addParam("agreementNo", agreementId);
        // The password is read from the keyboard at send time, so resetKeyboard must not run
        // before this line.
        request.addParam("payPwd", safeKeyboard.getPassword());

        request.buildNetCall().execute(new GenericNetCallback<SPBaseNetResponse>() {
            @Override
            public void onSuccess(@NonNull SPBaseNetResponse response, Object extra) {
                handleResponse(response, extra);
            }

            public void handleResponse(@NonNull SPBaseNetResponse response, Object extra) {
                AnalyticsReporter.reportUnbindCard(AppContext.getInstance().getApplication(),
                        response.resultCode, response.resultMessage, cardNo);

                // Only a successful response is acted on: the keyboard is reset on the UI thread,
                // the server message is shown, and the page closes with 4097. Any other response
                // reaching onSuccess is only reported.
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SPUnBindCardActivity.this.resetKeyboard();
                        }
                    });
                    showErrorMessage(response.resultMessage);
                    finishWithSuccess();
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object extra) {
                AnalyticsReporter.reportUnbindCard(AppContext.getInstance().getApplication(),
                        error.getCode(), error.getMessage(), cardNo);

                // The error code is compared with the locked and wrong-password codes; any other
                // code, including an unknown one, gets the generic failure dialog. The callback
                // returns true in every case.
                if (SPResponseCode.PAY_PWD_LOCKED.getCode().equals(error.getCode())) {
                    //密码被锁定
                    showLockedDialog(error.getMessage());
                } else if (SPResponseCode.PAY_PWD_ERROR.getCode().equals(error.getCode())) {
                    //密码输入不正确
                    showWrongPasswordDialog(error.getMessage());
                } else {
                    //其他错误
                    showUnbindFailedDialog(error.getMessage());
                }
                return true;
            }

        });
    }


    /**
     * The forget-password button resets the keyboard and opens password retrieval. The retry
     * button only resets the keyboard, so the user can type again.
     */
    private void showWrongPasswordDialog(String msg) {
        this.showDialogFull("", msg,
                ResourceUtils.getString(R.string.wifipay_forget_pwd), new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() { SPUnBindCardActivity.this.resetKeyboard(); }
                        });

                        //打开设置支付密码页面
                        openResetPassword();
                    }
                }, ResourceUtils.getString(R.string.wifipay_common_repeat), new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        resetKeyboard();
                    }
                }, false, null);
    }

    /**
     * The forget-password button resets the keyboard and opens retrieval. The acknowledge button
     * closes the page with 4097, the same result as a successful unbind.
     */
    private void showLockedDialog(String msg) {
        this.showDialogFull("", msg,
                SPUnBindCardActivity.this.getString(R.string.wifipay_forget_pwd), new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        resetKeyboard();
                        openResetPassword();
                    }
                }, SPUnBindCardActivity.this.getString(R.string.wifipay_alert_btn_i_know),
                new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        finishWithSuccess();
                    }
                }, false, null);
    }

    private void showUnbindFailedDialog(String msg) {
        // A null or empty message falls back to the default unbind-failed text. The retry-labelled
        // button resets the keyboard; the cancel-labelled button closes the page with 4097.
        this.showDialog("", TextUtils.isEmpty(msg) ? getString(R.string.wifipay_bankcard_unband_failed) : msg,
                ResourceUtils.getString(R.string.wifipay_common_repeat), new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        resetKeyboard();
                    }
                }, ResourceUtils.getString(R.string.wifipay_common_cancel), new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        finishWithSuccess();
                    }
                });

    }

    private void finishWithSuccess() {
        // 4097 is the result code the caller receives from all three closing paths that use this
        // method.
        setResult(4097);
        finish();
    }

    private void resetKeyboard() {
        // Clears the typed password with onFunctionKey(true), then re-initialises the keyboard. It
        // runs before every retry.
        safeKeyboard.onFunctionKey(true);
        safeKeyboard.init();
    }

    private void openResetPassword() {
        new RetrievePwdPresenter(this, this).start();
    }

    @Override
    public void onRetrieveDone() {
        finish();
    }
}
