/*
 * Handles the SMS step of card binding: it reads the card holder fields and a request number from
 * the intent, shows the masked phone number and locks the resend button behind a 60-second
 * countdown on entry. Resend restarts the countdown and sends a pre-sign request whose success
 * replaces the request number, so a later submit uses the newest one. Submit sends the request
 * number and typed code; a success response is handed back to SPBindCardActivity through its start
 * method, and an error is shown on this screen. The countdown is stopped when the activity is
 * destroyed.
 */
package com.velvilor.wallet.bindcard.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.StringMasker;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.bindcard.bean.BindCardPreSignResp;
import com.velvilor.wallet.bindcard.request.DoSignRequest;
import com.velvilor.wallet.bindcard.request.PreSignRequest;
import com.velvilor.wallet.bindcard.respone.SPBindCardDoSignResp;
import com.velvilor.wallet.bindcard.utils.BindCardTracker;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.utils.CountDownTimer2;
import com.velvilor.wallet.framework.utils.InputFieldValidator;
import com.velvilor.wallet.framework.widget.SPClearEditText;
import com.velvilor.wallet.pay.entry.PayEntryHelper;

/**
 * 短信验证界面
 */
public class SPSMSValidatorActivity extends BaseActivity implements View.OnClickListener, CountDownTimer2.CountDownListener {

    /**
     * Serves both as the resend button and as the countdown display.
     */
    private TextView getCodeButton;
    private SPClearEditText smsCodeInput;
    /**
     * Holds a "[count]" placeholder that is replaced with the remaining seconds on each tick.
     */
    private String resendTextTemplate;
    private CountDownTimer2 countDownTimer;

    /**
     * Starts as the value from the intent and is overwritten by each successful pre-sign response.
     */
    private String requestNo;
    private String bankNum;
    private String cerNo;
    private String bankCode;
    private String trueName;
    private String mobile;
    private String bankType;
    /**
     * submitSmsCode and onClick dereference it, so the intent must carry "bindcardParams" for
     * submit to work.
     */
    private SPBindCardParam bindCardParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_sms_validator);

        initViews2();
    }

    private void initViews2() {

        setTitleName(getString(R.string.wifipay_verify_smsphone));

        requestNo = this.getIntent().getStringExtra("requestNo");
        bankNum = this.getIntent().getStringExtra("bank_num");
        cerNo = this.getIntent().getStringExtra("cerNO");
        trueName = this.getIntent().getStringExtra("trueName");
        mobile = this.getIntent().getStringExtra("mobile");
        bankCode = this.getIntent().getStringExtra("bank_code");
        bankType = this.getIntent().getStringExtra("bank_type");
        bindCardParam = (SPBindCardParam) this.getIntent().getSerializableExtra("bindcardParams");
        resendTextTemplate = getString(R.string.wifipay_verify_code_get_again);
        smsCodeInput = (SPClearEditText) findViewById(R.id.wifipay_sms_verify_code);
        smsCodeInput.setTag("sms");
        smsCodeInput.disableLongClick();
        getCodeButton = (TextView) findViewById(R.id.wifipay_sms_btn_get_code);
        TextView unVerificationCodeView = (TextView) findViewById(R.id.wifipay_unverification_code);
        TextView tvPhone = (TextView) findViewById(R.id.wifipay_sms_validator_phone);
        String maskMobileNo = mobile;
        tvPhone.setText(getString(R.string.wifipay_validator_phone_sms, PayEntryHelper.getBindCardTitle(this, bindCardParam), StringMasker.maskMobile(maskMobileNo)));
        Button submitButton = (Button) findViewById(R.id.wifipay_sms_submit);
        ButtonThemer.applyButtonTheme(submitButton);
        ButtonThemer.applyTextColor(submitButton);
        getCodeButton.setOnClickListener(this);
        unVerificationCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The resend button is a target of one validator and the submit button of another that
        // watches the code input.
        InputFieldValidator phoneInputValidator = new InputFieldValidator();
        InputFieldValidator forgetPasswordValidator = new InputFieldValidator();
        phoneInputValidator.addTargetView(getCodeButton);
        forgetPasswordValidator.addEditText(smsCodeInput);
        forgetPasswordValidator.addTargetView(submitButton);

        // No pre-sign request is sent on entry, so the first code entered matches the requestNo
        // passed in the intent.
        startCountDown();
    }

    /**
     * 完成绑卡提交
     */
    private void submitSmsCode() {
        DoSignRequest doSignRequest;
        doSignRequest = new DoSignRequest();
        // The source header joins the app id, scene, a fixed version string and merchant id; the
        // same joined value is rebuilt for each tracking call.
        doSignRequest.addHeader("bindCardSource", BindCardTracker.joinKeys(AppInfo.getAppId(), bindCardParam.getBindCardScene(), "5.0.3", bindCardParam.getMerchantId()));
        doSignRequest.addParam("requestNo", requestNo);
        // The code is trimmed but not checked for emptiness before sending.
        doSignRequest.addParam("validCode", smsCodeInput.getText().toString().trim());
        doSignRequest.addParam("needSetPayPwd", "Y");

        doSignRequest.buildNetCall().enqueue(new GenericNetCallback<SPBindCardDoSignResp>() {
            @Override
            public void onStart(Object target) {
                super.onStart(target);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(@NonNull final SPBindCardDoSignResp resp, Object target) {
                // The result is handled before tracking, so navigation to SPBindCardActivity
                // starts first.
                handleSubmitResult(resp);
                BindCardTracker.trackBindCard(SPSMSValidatorActivity.this, SPSMSValidatorActivity.this.getClass().getSimpleName(),
                        resp.resultCode,
                        resp.resultMessage,
                        BindCardTracker.joinKeys(AppInfo.getAppId(), bindCardParam.getBindCardScene(), "5.0.3", bindCardParam.getMerchantId()));
            }

            @Override
            public boolean handleError(@NonNull final ErrorInfo errorInfo, Object target) {
                handleSubmitResult(errorInfo);
                BindCardTracker.trackBindCard(SPSMSValidatorActivity.this,
                        SPSMSValidatorActivity.this.getClass().getSimpleName(),
                        errorInfo.getCode(),
                        errorInfo.getMessage(),
                        BindCardTracker.joinKeys(AppInfo.getAppId(), bindCardParam.getBindCardScene(), "5.0.3", bindCardParam.getMerchantId()));
                return true;
            }

            @Override
            public void onCancel(Object target) {
                super.onCancel(target);
                clearDialogs();
            }
        });
    }

    /**
     * 绑卡结果处理
     */
    private void handleSubmitResult(Object obj) {
        // A null result does nothing.
        if (obj != null) {
            if (obj instanceof SPBindCardDoSignResp) {
                SPBindCardDoSignResp payResultResponse = (SPBindCardDoSignResp) obj;
                Bundle bundle = new Bundle();
                // Uses the key SPBindCardActivity.onNewIntent reads, so that activity forwards
                // this response to the service callback.
                bundle.putSerializable("sp_bindcard_result_key", payResultResponse);
                SPBindCardActivity.start(this, bundle);
            } else if (obj instanceof ErrorInfo) {
                // On error the user stays here and can edit the code or resend.
                showErrorMessage(((ErrorInfo) obj).getMessage());
            }
        }
    }

    private void startCountDown() {
        // The label is set to 60 at once so the button does not show stale text before the first
        // tick.
        updateCountDownText(60);
        countDownTimer = new CountDownTimer2(60);
        countDownTimer.setListener(this);
        // Each call creates a new timer and stores it in the field; onTick refreshes the label and
        // onCountDownFinished re-enables the button.
        countDownTimer.start(1000);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(getResources().getColor(R.color.wifipay_color_86c8fe));
    }

    private void updateCountDownText(int remainingSeconds) {
        // String.replace substitutes every "[count]", so with 45 seconds left each placeholder in
        // the template becomes "45".
        String text = resendTextTemplate.replace("[count]", remainingSeconds + "");
        getCodeButton.setText(text);
    }

    @Override
    public void onCountDownFinished() {
        // Restores the enabled state and colour that startCountDown changed and swaps in the plain
        // get-code text.
        getCodeButton.setEnabled(true);
        getCodeButton.setTextColor(getResources().getColor(R.color.wifipay_color_0285f0));
        getCodeButton.setText(R.string.wifipay_verify_code_gain);
    }

    @Override
    public void onTick(int totalSeconds, int remainingSeconds) {
        updateCountDownText(remainingSeconds);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps later ticks from updating views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        clearDialogs();
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_sms_btn_get_code) {
            // The countdown starts before the request, so the button is disabled while the new
            // code is requested.
            startCountDown();
            requestSmsCode();
        } else if (v.getId() == R.id.wifipay_unverification_code) {
            showUnreceivedCodeDialog();
        } else if (v.getId() == R.id.wifipay_sms_submit) {
            // Tracking is recorded before each submit, including ones with an empty code.
            BindCardTracker.trackNextStep3(this,this.getClass().getSimpleName(),
                    BindCardTracker.joinKeys(AppInfo.getAppId(), bindCardParam.getBindCardScene(), "5.0.3", bindCardParam.getMerchantId()));
            submitSmsCode();
        }

    }

    /**
     * Sends the same holder fields read from the intent; on error requestNo keeps its earlier
     * value, so a submit would pair the new code with the old number.
     */
    private void requestSmsCode() {
        PreSignRequest preSignRequest = new PreSignRequest();

        preSignRequest.addParam("bankCode", bankCode);
        preSignRequest.addParam("cardNo", bankNum);
        preSignRequest.addParam("cardType", bankType);
        preSignRequest.addParam("trueName", trueName);
        preSignRequest.addParam("certNo", cerNo);
        preSignRequest.addParam("mobile", mobile);

        preSignRequest.buildNetCall().enqueue(new GenericNetCallback<BindCardPreSignResp>() {
            @Override
            public void onSuccess(@NonNull final BindCardPreSignResp resp, Object target) {
                //重新赋值requestNo
                requestNo = resp.resultObject.requestNo;


            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object target) {
                return false;
            }
        });
    }

    private void showUnreceivedCodeDialog() {
        String text = getResources().getString(R.string.wifipay_unreceived_auth_code);
        // Inflated without a parent; the layout root must be a TextView for the cast to hold.
        TextView dialogView = (TextView) LayoutInflater.from(this).inflate(R.layout.wifipay_unverification_code, null);
        dialogView.setText(text);
        showCustomViewDialog("收不到验证码", "知道了", null, dialogView);
    }
}
