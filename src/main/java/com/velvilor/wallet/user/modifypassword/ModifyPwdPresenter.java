/*
 * Entry point of the pay-password change: it asks the server through IsDigitPwdSetRequest whether
 * a pay password exists and routes on the answer. A successful response opens
 * SPModifyOldPPActivity. The no-pay-password error code offers a dialog that leads into
 * RetrievePwdPresenter. The account-not-found code and unmapped codes show the server's message,
 * and login-expiry codes are returned unhandled. The status is stored in resultCode and turned
 * into a screen or dialog by handleAccountStatus.
 */
package com.velvilor.wallet.user.modifypassword;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.bean.SPResponseCode;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.request.IsDigitPwdSetRequest;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.user.activity.SPModifyOldPPActivity;

public class ModifyPwdPresenter {
    /**
     * Host activity that shows the dialogs and launches the next screens.
     */
    private BaseActivity view;
    // -1: other error, 1: account does not exist, 2: no pay password set, 3: pay password set
    private int resultCode;


    public ModifyPwdPresenter(BaseActivity view) {
        this.view = view;
    }


    /**
     * Each call sends a new request; nothing prevents overlapping calls.
     */
    public void start() {
        requestAccountStatus();
    }

    private void requestAccountStatus() {
        IsDigitPwdSetRequest netRequest = new IsDigitPwdSetRequest();
        netRequest.buildNetCall().execute(new GenericNetCallback<SPBaseNetResponse>() {
            @Override
            public void onStart(Object id) {
                super.onStart(id);
                view.hideLoading();
            }

            @Override
            public void onCancel(Object id) {
                super.onCancel(id);
                view.clearDialogs();
            }

            public void onResponse(@NonNull Object response, Object id) {
                // Casts the raw response and reuses onSuccess; the cast assumes the body is an
                // SPBaseNetResponse.
                onSuccess((SPBaseNetResponse) response, id);

            }

            public void onSuccess(@NonNull SPBaseNetResponse result, Object id) {
                // An unsuccessful body is ignored here, so nothing opens.
                if (result.isSuccessful()) {
                    resultCode = 3;
                    handleAccountStatus(resultCode, result.resultMessage);
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo info, Object id) {
                boolean handled = true;
                if (NetResponseCodes.getLoginExpiredCodes().contains(info.getCode())) {
                    handled = false;
                } else {
                    String status = info.getCode();
                    // Example: a code equal to NO_DIGIT_PWD gives 2 and opens the set-password
                    // dialog; ACCOUNT_NOT_EXISTS gives 1 and any unmatched code stays -1, and both
                    // of those show the server message.
                    resultCode = -1;
                    if (SPResponseCode.ACCOUNT_NOT_EXISTS.getCode().equals(status)) {
                        resultCode = 1;
                    } else if (SPResponseCode.NO_DIGIT_PWD.getCode().equals(status)) {
                        resultCode = 2;
                    }

                    if (resultCode == -1 || resultCode == 1) {
                        view.showErrorMessage(info.getMessage());
                    } else {
                        handleAccountStatus(resultCode, info.getMessage());
                    }

                }
                return handled;
            }
        });
    }

    /**
     * Only statuses 3 and 2 lead anywhere; any other value does nothing.
     */
    private void handleAccountStatus(int status, String message) {
        if (status == 3) {
            Intent intent = new Intent(view, SPModifyOldPPActivity.class);
            view.startActivity(intent);
        } else if (status == 2) {
            showSetPayPwdDialog();
        }
    }

    private void showSetPayPwdDialog() {
        // The set-password button is the negative listener and starts the recovery flow.
        view.showSimpleDialog(
                ResourceUtils.getString(R.string.wifipay_alert_text_set_pay_pwd),
                ResourceUtils.getString(R.string.wifipay_alert_btn_set_pay_pwd),
                new AlertDialog2.NegativeListener() {

                    @Override
                    public void onNegative() {
                        openRetrievePwd();
                    }
                });
    }

    private void openRetrievePwd() {
        // With a null callback onRetrieveDone is skipped, so the host activity stays open under
        // the recovery screen.
        RetrievePwdPresenter mRetrivePresent = new RetrievePwdPresenter(view, null);
        mRetrivePresent.start();
    }
}
