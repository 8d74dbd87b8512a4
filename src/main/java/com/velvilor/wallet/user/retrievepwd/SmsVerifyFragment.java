/*
 * Drives the SMS-code step of resetting the pay password. onCreate reads an SPRetrievePwdSmsBean
 * from the arguments, and onViewCreated wires the views, shows the masked mobile and starts a
 * countdown of 60 that keeps the get-code button disabled. Tapping get-code sends
 * ResetPwdPreCheckRequest and restarts the countdown. Submit sends the typed code with
 * ResetPwdCheckValidCodeRequest and, on success, opens SPResetPPActivity and finishes the host
 * activity. The timer's callbacks rewrite the button text, and onDetach stops the latest timer.
 */
package com.velvilor.wallet.user.retrievepwd;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.StringMasker;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.framework.utils.CountDownTimer2;
import com.velvilor.wallet.framework.utils.InputFieldValidator;
import com.velvilor.wallet.framework.widget.SPClearEditText;
import com.velvilor.wallet.user.activity.SPResetPPActivity;
import com.velvilor.wallet.user.bean.SPRetrievePwdSmsBean;
import com.velvilor.wallet.user.net.ResetPwdCheckValidCodeRequest;
import com.velvilor.wallet.user.net.ResetPwdPreCheckRequest;
import com.velvilor.wallet.user.response.SPResetPPPreResp;
import com.velvilor.wallet.user.response.SPResetPPSmsResp;

public class SmsVerifyFragment extends BaseFragment implements View.OnClickListener, CountDownTimer2.CountDownListener {

    private SPClearEditText verifyCodeInput;
    private TextView getCodeButton;
    /**
     * Template from resources in which updateCountDownText replaces each "[count]" with the
     * remaining count.
     */
    private String countDownFormat;
    /**
     * Holds the most recent timer from startCountDown; onDetach stops it.
     */
    private CountDownTimer2 countDownTimer;
    /**
     * Supplies mobile, agreementNo, certNo, cardNo and requestNo to both requests and to the phone
     * label.
     */
    private SPRetrievePwdSmsBean retrievePwdBean;
    /**
     * Button colors captured before the first countdown recolors the button, restored in
     * onCountDownFinished.
     */
    private ColorStateList defaultCodeColors;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Bundle bundle = getArguments();
        // Requires an arguments Bundle holding the bean under "EXTRA_RETRIEVE_PWD"; later code
        // dereferences retrievePwdBean without null checks.
        retrievePwdBean = (SPRetrievePwdSmsBean) bundle.getSerializable("EXTRA_RETRIEVE_PWD");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(R.layout.wifipay_activity_sms_validator);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before startCountDown at the end of this method, since updateCountDownText
        // reads it.
        countDownFormat = getString(R.string.wifipay_verify_code_get_again);
        verifyCodeInput = (SPClearEditText) view.findViewById(R.id.wifipay_sms_verify_code);
        verifyCodeInput.setTag("sms");
        verifyCodeInput.disableLongClick();
        getCodeButton = (TextView) view.findViewById(R.id.wifipay_sms_btn_get_code);
        // Captured before startCountDown changes the text color, so the original colors can be put
        // back later.
        defaultCodeColors = getCodeButton.getTextColors();
        TextView notReceivedBtn = (TextView) view.findViewById(R.id.wifipay_unverification_code);
        TextView phoneNoView = (TextView) view.findViewById(R.id.wifipay_sms_validator_phone);
        String certType = getString(R.string.wifipay_unknown_type);
        // The format receives the unknown-type string and the masked mobile as its two arguments.
        String phoneNo = getString(R.string.wifipay_validator_phone_sms, certType, StringMasker.maskMobile(retrievePwdBean.getMobile()));
        phoneNoView.setText(phoneNo);
        Button submitButton = (Button) view.findViewById(R.id.wifipay_sms_submit);
        ButtonThemer.applyButtonTheme(submitButton);
        ButtonThemer.applyTextColor(submitButton);
        getCodeButton.setOnClickListener(this);
        notReceivedBtn.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        InputFieldValidator codeValidator = new InputFieldValidator();//获取验证码
        InputFieldValidator smsValidator = new InputFieldValidator();//短信验证码
        codeValidator.addTargetView(getCodeButton);
        smsValidator.addEditText(verifyCodeInput);//判断有没有输入
        smsValidator.addTargetView(submitButton);
        // The button starts disabled, showing the countdown text, as soon as the view exists.
        startCountDown();
    }

    @Override
    public void onClick(View v) {
        // Records the click for tracking before dispatching on the view id; any other id falls
        // through with no action.
        AutoTrackHelper.trackViewClick(v);
        int id = v.getId();
        if (id == R.id.wifipay_sms_btn_get_code) {
            sendPreCheck();
        } else if (id == R.id.wifipay_unverification_code) {
            showUnreceivedCodeDialog();
        } else if (id == R.id.wifipay_sms_submit) {
            submitSmsCode();
        }
    }

    /**
     * 重发验证码请求
     */
    private void sendPreCheck() {
        ResetPwdPreCheckRequest checkRequest = new ResetPwdPreCheckRequest();
        checkRequest.addParam("agreementNo", retrievePwdBean.getAgreementNo());
        checkRequest.addParam("certNo", retrievePwdBean.getCertNo());
        checkRequest.addParam("cardNo", retrievePwdBean.getCardNo());
        checkRequest.addParam("mobile", retrievePwdBean.getMobile());
        checkRequest.buildNetCall().execute(new GenericNetCallback<SPResetPPPreResp>() {
            @Override
            public void onSuccess(@NonNull SPResetPPPreResp result, Object tag) {
            }
        });
        // Restarts the countdown right after execute is called rather than from onSuccess, so the
        // button is disabled whatever the request's outcome.
        startCountDown();
    }

    /**
     * 开始计时
     */
    public void startCountDown() {
        // Shows 60 at once so the button does not keep its old text until the first tick; onTick
        // then rewrites it on each tick.
        updateCountDownText(60);
        // A new timer of 60 is created on each call, with this fragment as listener, started with
        // 1000, and it replaces the field.
        countDownTimer = new CountDownTimer2(60);
        countDownTimer.setListener(this);
        countDownTimer.start(1000);
        // Stays disabled and recolored until onCountDownFinished re-enables it and restores
        // defaultCodeColors.
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(getResources().getColor(R.color.wifipay_color_86c8fe));
    }

    /**
     * 没有收到验证码弹框
     */
    private void showUnreceivedCodeDialog() {
        String message = getResources().getString(R.string.wifipay_unreceived_auth_code);
        // The message goes into an inflated TextView that is passed to showDialog together with
        // two escaped literals and null.
        TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.wifipay_unverification_code, null);
        textView.setText(message);
        showDialog("\u6536\u4e0d\u5230\u9a8c\u8bc1\u7801", "\u77e5\u9053\u4e86", null, textView);
    }

    /**
     * 校验验证码
     */
    private void submitSmsCode() {
        showLoading();
        ResetPwdCheckValidCodeRequest checkCodeRequest = new ResetPwdCheckValidCodeRequest();
        checkCodeRequest.addParam("requestNo", retrievePwdBean.getRequestNo());
        checkCodeRequest.addParam("mobile", retrievePwdBean.getMobile());
        // The typed text is sent as is, with no trimming or length check here; requestNo comes
        // from the bean read in onCreate.
        checkCodeRequest.addParam("validCode", verifyCodeInput.getText().toString());
        checkCodeRequest.buildNetCall().execute(new GenericNetCallback<SPResetPPSmsResp>() {
            @Override
            public void onSuccess(@NonNull SPResetPPSmsResp result, Object tag) {
                //清除弹框
                clearDialogs();
                Intent intent = new Intent();
                // Passes the requestNo from the response as the "result" extra, then finishes the
                // host activity so it leaves the back stack.
                intent.putExtra("result", result.resultObject.requestNo);
                intent.setClass(getActivity(), SPResetPPActivity.class);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object tag) {
                // Shows the error's message as a toast and returns true.
                showToast(error.getMessage());
                return true;
            }
        });
    }

    /**
     * 计时完成刷新验证按钮
     */
    @Override
    public void onCountDownFinished() {
        // Re-enables the button, restores the colors saved in onViewCreated and swaps the
        // countdown text for the plain get-code label.
        getCodeButton.setEnabled(true);
        getCodeButton.setTextColor(defaultCodeColors);
        getCodeButton.setText(R.string.wifipay_verify_code_get);
    }

    @Override
    public void onTick(int j, int i) {
        // The second argument is passed on as the count shown on the button.
        updateCountDownText(i);
    }

    private void updateCountDownText(int i) {
        // Example: a template "Resend ([count])" with i = 42 becomes "Resend (42)"; a template
        // without "[count]" is shown unchanged.
        String txt = countDownFormat.replace("[count]", "" + i);
        getCodeButton.setText(txt);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Null if detached before onViewCreated ran; stopping the timer keeps it from calling back
        // into views of a detached fragment.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }


}
