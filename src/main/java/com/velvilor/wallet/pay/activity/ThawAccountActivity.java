/*
 * Screen for unfreezing an account: the user enters a real name, an ID card number and a verify
 * code, and the entries are submitted together with a request number returned by the verify-code
 * call. On create it runs two queries: one that fills and locks the name field when a true name
 * comes back, and one that shows the masked login name in the phone prompt. Tapping the get-code
 * area validates the ID and the name, starts a 60-step countdown that disables the area, and sends
 * the code request. The timer's listener callbacks update and later restore the label. Submit
 * validates again and sends the unfreeze request; on success it shows the server message and
 * closes.
 */
package com.velvilor.wallet.pay.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.StringMasker;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.request.QueryInfosRequest;
import com.velvilor.wallet.bizbase.request.QueryRealNameRequest;
import com.velvilor.wallet.bizbase.request.UnfreezeRiskRequest;
import com.velvilor.wallet.bizbase.request.VerifyCodeRequest;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.response.SPQueryRNInfoResp;
import com.velvilor.wallet.bizbase.response.SPThawVerifyCodeResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.utils.ButtonStateWatcher;
import com.velvilor.wallet.framework.utils.CountDownTimer2;
import com.velvilor.wallet.framework.widget.SPButton;
import com.velvilor.wallet.framework.widget.SPEditTextView;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyBoardFlag;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyboardView;

/**
 * Acts as its own click listener for the get-code area and the submit button, and as the countdown
 * listener, so the timer drives the label through onTick and onCountDownFinished.
 */
public class ThawAccountActivity extends BaseActivity implements View.OnClickListener, CountDownTimer2.CountDownListener {
    private SPEditTextView nameInput;
    private SPEditTextView cardIdInput;
    private SPEditTextView verifyCodeInput;
    private LinearLayout getVerifyLayout;
    private TextView verifyMessageView;
    private SPButton submitButton;
    private TextView phoneMessageView;
    private SPVirtualKeyboardView virtualKeyboard;
    private ButtonStateWatcher inputGuard;
    private String getAgainText;
    /**
     * A new timer is created on each get-code tap; it stays null until the first tap, which is why
     * onDestroy checks it.
     */
    private CountDownTimer2 countDownTimer;
    /**
     * Starts empty and is set only by a successful verify-code response; a submit before that
     * sends the empty string.
     */
    private String requestNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wifipay_activity_thaw_account);
        this.setTitleName(getString(R.string.wifipay_thawaccount_title));
        this.initViews();
        QueryRealNameRequest request1 = new QueryRealNameRequest();
        request1.addParam("reqTime", String.valueOf(System.currentTimeMillis()));
        request1.buildNetCall().execute(new GenericNetCallback<SPQueryRNInfoResp>() {
            @Override
            public void onSuccess(@NonNull SPQueryRNInfoResp response, Object tag) {
                // The name is filled only when the query succeeds with a non-empty true name; the
                // field is then greyed and disabled so it cannot be edited. Any other outcome
                // leaves it editable.
                if (response != null && response.isSuccessful() && (response.resultObject != null) && !TextUtils.isEmpty(response.resultObject.trueName)) {
                    nameInput.setText(response.resultObject.trueName);
                    nameInput.setWPTextAppearance(R.style.wifipay_font_9a9a9a_45);
                    nameInput.setEnabled(false);
                }
            }

            @Override
            public void onCancel(Object tag) {
                super.onCancel(tag);
                clearDialogs();
            }

            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
                // Calls dismissLoadingDialog right after the base start hook, so any loading
                // dialog present at that point is removed while this query runs.
                dismissLoadingDialog();
            }
        });

        // Sent right after the real-name query without waiting for it; the two callbacks touch
        // different views, so their order does not matter.
        this.showMaskedPhone();
    }


    private void initViews() {
        this.getAgainText = getString(R.string.wifipay_verify_code_get_again);
        nameInput = (SPEditTextView) findViewById(R.id.wifipay_thaw_account_name);
        cardIdInput = (SPEditTextView) findViewById(R.id.wifipay_thaw_account_card_id);
        verifyCodeInput = (SPEditTextView) findViewById(R.id.wifipay_thaw_account_verify_code);
        getVerifyLayout = (LinearLayout) findViewById(R.id.wifipay_thaw_account_get_verify);
        verifyMessageView = (TextView) findViewById(R.id.wifipay_thaw_account_verify_message);
        submitButton = (SPButton) findViewById(R.id.wifipay_thaw_account_btn);
        phoneMessageView = (TextView) findViewById(R.id.wifipay_thaw_account_phone_message);
        virtualKeyboard = (SPVirtualKeyboardView) findViewById(R.id.wifipay_bottom_virtual_keyboard);
        getVerifyLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        ButtonThemer.applyButtonTheme(submitButton);
        ButtonThemer.applyTextColor(submitButton);
        // Ties the submit button's state to the three edit texts registered below.
        this.inputGuard = new ButtonStateWatcher(submitButton);
        this.inputGuard.addField(nameInput.getEditText());
        this.inputGuard.addField(cardIdInput.getEditText());
        this.inputGuard.addField(verifyCodeInput.getEditText());
        // The ID field takes the custom keyboard in ID mode instead of the system keyboard; the
        // name and code fields are registered with setEditTextHide.
        virtualKeyboard.setNotUseSystemKeyBoard(cardIdInput.getEditText());
        virtualKeyboard.bindEditText(cardIdInput.getEditText(), SPVirtualKeyBoardFlag.ID);
        virtualKeyboard.setEditTextHide(verifyCodeInput.getEditText());
        virtualKeyboard.setEditTextHide(nameInput.getEditText());
        cardIdInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_thaw_account_get_verify) {
            // Both validators return true on failure, after showing their own dialog, so the
            // short-circuit stops at the first bad field: an invalid ID is reported and the name
            // is not checked.
            if (validateCardId(cardIdInput.getText()) || validateRealName(nameInput.getText()))
                return;
            // The countdown starts before the request is sent, so the get-code area is disabled at
            // once and cannot send a second request while one is pending.
            this.startCountDown();
            new VerifyCodeRequest().buildNetCall().execute(new GenericNetCallback<SPThawVerifyCodeResp>() {
                @Override
                public void onSuccess(@NonNull SPThawVerifyCodeResp spThawVerifyCodeResp, Object tag) {
                    if (spThawVerifyCodeResp != null) {
                        requestNo = spThawVerifyCodeResp.resultObject.requestNo;
                    }
                }

                @Override
                public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                    // Login-expired codes return false so the default error handling takes over.
                    // Any other error shows its message and resets the countdown so the user can
                    // ask for a code again at once.
                    if (NetResponseCodes.getLoginExpiredCodes().contains(errorInfo.getCode())) {
                        return false;
                    }
                    showNoSpaceConfirm(errorInfo.getMessage());
                    countDownTimer.stop();
                    // stop() alone does not restore the label, so onCountDownFinished is called
                    // directly to re-enable the area.
                    onCountDownFinished();
                    return true;
                }

            });
        }
        if (v.getId() == R.id.wifipay_thaw_account_btn) {
            // Repeats the get-code checks because the name or ID may have changed since the code
            // was requested.
            if (validateCardId(cardIdInput.getText()) || validateRealName(nameInput.getText()))
                return;
            UnfreezeRiskRequest request = new UnfreezeRiskRequest();
            request.addParam("realName", nameInput.getText());
            request.addParam("verifyCode", verifyCodeInput.getText());
            // memberType is always sent as "1".
            request.addParam("memberType", "1");
            request.addParam("requestNo", requestNo);
            request.buildNetCall().execute(new GenericNetCallback<SPBaseNetResponse>() {
                @Override
                public void onSuccess(@NonNull SPBaseNetResponse spBaseNetResponse, Object tag) {
                    if (spBaseNetResponse != null) {
                        // The server's resultMessage is shown and the screen closes. Failures get
                        // the default handling because handleError returns false.
                        showErrorMessage(spBaseNetResponse.resultMessage);
                        finish();
                    }
                }

                @Override
                public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                    return false;
                }

                @Override
                public void onCancel(Object tag) {
                    super.onCancel(tag);
                    clearDialogs();
                }

                @Override
                public void onStart(Object tag) {
                    super.onStart(tag);
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * 验证身份证是否正确
     */
    private boolean validateCardId(String val) {
        // Returns true, after showing the ID-card error, when the value is empty or fails
        // StringMasker.isValidIdCard; false means the value is valid.
        boolean verifyRet = true;
        if (!TextUtils.isEmpty(val) && StringMasker.isValidIdCard(val)) {
            verifyRet = false;
        } else {
            dismissLoadingDialog();
            this.showNoSpaceConfirm(getString(R.string.wifipay_bankcard_id_card_error));
        }
        return verifyRet;
    }


    /**
     * 验证姓名不为空
     */
    private boolean validateRealName(String val) {
        // Returns true only for an empty name, after showing a prompt; any non-empty text passes.
        boolean verifyRet = false;
        if (TextUtils.isEmpty(val)) {
            verifyRet = true;
            dismissLoadingDialog();
            this.showNoSpaceConfirm(getString(R.string.wifipay_thawaccount_text));
        }
        return verifyRet;
    }

    private void startCountDown() {
        // The label is set to 60 before the timer starts, so the full count shows before the first
        // tick.
        this.showCountDownText(60);
        countDownTimer = new CountDownTimer2(60);
        countDownTimer.setListener(this);
        countDownTimer.start(1000);
        getVerifyLayout.setEnabled(false);
        verifyMessageView.setTextColor(getResources().getColor(R.color.wifipay_color_86c8fe));
    }

    private void showCountDownText(int seconds) {
        // getAgainText holds a [count] placeholder; for seconds = 42 it is replaced by "42".
        String text = this.getAgainText.replace("[count]", seconds + "");
        verifyMessageView.setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so it no longer calls back into this activity's views after destruction.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    @Override
    public void onCountDownFinished() {
        // Restores the get-code area to its initial state: enabled, darker blue, with the original
        // gain-code text.
        getVerifyLayout.setEnabled(true);
        verifyMessageView.setTextColor(getResources().getColor(R.color.wifipay_color_0285f0));
        verifyMessageView.setText(R.string.wifipay_verify_code_gain);
    }

    @Override
    public void onTick(int index, int second) {
        showCountDownText(second);
    }

    private void showMaskedPhone() {
        QueryInfosRequest request2 = new QueryInfosRequest();
        request2.addParam("isNeedPaymentTool", "N");
        request2.buildNetCall().execute(new GenericNetCallback<SPHomeCztInfoResp>() {
            @Override
            public void onSuccess(@NonNull SPHomeCztInfoResp spHomeCztInfoResp, Object tag) {
                String loginName = spHomeCztInfoResp.resultObject.loginName;
                if (loginName.contains("@")) {
                    int index = loginName.indexOf("@");
                    loginName = loginName.substring(0, index);
                }
                phoneMessageView.setText(getString(R.string.wifipay_thawaccount_account_text_prompt, StringMasker.mask(loginName)));
                dismissLoadingDialog();
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                // Dismisses the dialog and returns false so the default error handling still runs.
                dismissLoadingDialog();
                return false;
            }
        });
    }
}
