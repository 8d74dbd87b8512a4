/*
 * Takes a pay password from a secure keyboard and sends it to one of two server calls, chosen by
 * the business code in the fragment arguments. onCreate reads the CheckPasswordParams and protects
 * the window, and onViewCreated makes this fragment the listener of both the input box and the
 * keyboard. When the keyboard reports a finished entry, onResult signs an autopay contract for
 * "AUTOPAY" and checks the password for anything else. Both request paths share the error dialogs,
 * which offer either a retry that resets the keyboard or a forgot-password flow whose completion
 * finishes the activity.
 */
package com.velvilor.wallet.bindcard.newcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.bindcard.bean.CheckPasswordParams;
import com.velvilor.wallet.bizbase.bean.SPResponseCode;
import com.velvilor.wallet.bizbase.request.CheckPayPwdRequest;
import com.velvilor.wallet.bizbase.request.ContractConfirmRequest;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.response.SPAutoPaySignResp;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.home.code.bean.SPNewResponseCode;
import com.velvilor.wallet.home.code.storage.PayCodeStorage;
import com.velvilor.wallet.R;
import com.velvilor.wallet.user.modifypassword.RetrievePwdPresenter;

public class BindCardPasswordFragment extends BaseFragment implements SPSafeKeyboard.KeyboardListener, SPSixInputBox.OnBoxClickListener, RetrievePwdPresenter.RetrieveCallback {
    private SPSixInputBox passwordInput;
    private SPSafeKeyboard safeKeyboard;
    private TextView noteView;
    private CheckPasswordParams params;
    /**
     * Result code passed to the calling activity with setResult after an autopay sign response;
     * nothing in this class changes it.
     */
    private int resultCode = 18;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The fragment must be created with an arguments bundle. If the "bindcardParams" key is
        // absent, params is null and onResult then takes the password check path.
        this.params = (CheckPasswordParams) getArguments().getSerializable("bindcardParams");
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays
        // while the password is entered.
        getBaseActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(R.layout.wifipay_activity_password_general);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        passwordInput = (SPSixInputBox) view.findViewById(R.id.wifipay_pp_general_safe_edit);
        safeKeyboard = (SPSafeKeyboard) view.findViewById(R.id.wifipay_pp_general_safe_keyboard);
        noteView = (TextView) view.findViewById(R.id.wifipay_pp_general_note);
        // Runs only after the three views are looked up, since initViews uses all of them.
        initViews();
    }

    private void initViews() {
        String note = getString(R.string.wifipay_verify_pp_note);
        noteView.setText(note);
        noteView.setGravity(Gravity.CENTER);
        noteView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.wifipay_xxh_space_9px), 0, 0);
        // Registering this fragment on both widgets forms the input loop: tapping the box shows
        // the keyboard, and each key press comes back as onInputChanged or onDelete to update the
        // box.
        passwordInput.setListener(this);
        safeKeyboard.setListener(this);
        getBaseActivity().setTitleName(getBaseActivity().getString(R.string.wifipay_single_pwd_title));
    }


    @Override
    public void onBoxClick() {
        safeKeyboard.show();
    }

    @Override
    public void onDelete(boolean isLong) {
        // A long press on delete empties the box, while a short press removes one cell.
        if (isLong) {
            passwordInput.clearAll();
        } else {
            passwordInput.delete();
        }
    }

    @Override
    public void onInputChanged() {
        // The box is given no digit, only told to fill one more cell. The password itself is read
        // later from safeKeyboard.getPassword() when a request is built.
        passwordInput.append();
    }

    @Override
    public void onResult(boolean isOk, String ciphertextPassword, String randKey) {
        if (isOk) {
            // For example, bizcode "AUTOPAY" leads to signAutoPay, while any other value, or null
            // params, leads to verifyPassword. The ciphertextPassword and randKey arguments are
            // not used on this success path.
            if (this.params != null && "AUTOPAY".equals(this.params.getBizcode())) {
                signAutoPay();
            } else {
                verifyPassword();
            }
        } else {
            AnalyticsReporter.reportResponse(getBaseActivity(), EventNames.commonWalletError, "8004", String.format("new_pwd_verify(%b): ResultCode =%s,resultMsg=%s", DeviceInfo2.getInstance().hasFeature("LX-16400"), ciphertextPassword, randKey));
            // Resets the keyboard so that a failed encryption is followed by a fresh entry.
            resetKeyboard();
            showLoading(getString(R.string.wifipay_pwd_crypto_error));
        }
    }

    @Override
    public void onInputComplete() {
        dismissDialog();
    }

    /**
     * 调用支付密码校验接口
     */
    protected void verifyPassword() {
        CheckPayPwdRequest request = new CheckPayPwdRequest();
        // The keyboard's password is sent under the key "payPwd".
        request.addParam("payPwd", safeKeyboard.getPassword());
        request.buildNetCall().execute(new GenericNetCallback<SPBaseNetResponse>() {
            @Override
            public void onSuccess(@NonNull SPBaseNetResponse response, Object tag) {
                // Dialogs are cleared before the response is checked. An unsuccessful response
                // then returns without any further screen change.
                clearDialogs();
                if (response == null || !response.isSuccessful()) {
                    return;
                }
                onVerifySuccess();
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                boolean handled = false;
                // Login-expired codes leave handled false, so the error is not reported as handled
                // by this callback.
                if (NetResponseCodes.getLoginExpiredCodes().contains(errorInfo.getCode())) {
                    // do nothing
                } else if (SPResponseCode.PAY_PWD_LOCKED.getCode().equals(errorInfo.getCode())) {
                    // The locked code gets a dialog without retry. Every other code, apart from
                    // login-expired ones, gets the retry dialog.
                    showLockedDialog(errorInfo.getMessage());
                    handled = true;
                } else {
                    showErrorDialog(errorInfo.getMessage());
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * 调用免密支付签约接口
     */
    private void signAutoPay() {
        // Both values come from the host activity's intent, not from the fragment arguments; a
        // missing extra yields null.
        String agreementNo = getActivity().getIntent().getStringExtra("agreementNo");
        String sessionId = getActivity().getIntent().getStringExtra("session");
        ContractConfirmRequest request = new ContractConfirmRequest();
        request.addParam("password", safeKeyboard.getPassword());
        request.addParam("agreementNo", agreementNo);
        request.addParam("sessionId", sessionId);
        request.buildNetCall().execute(new GenericNetCallback<SPAutoPaySignResp>() {
            @Override
            public void onSuccess(@NonNull SPAutoPaySignResp response, Object tag) {
                // Any successful response is passed back whatever its resultCode, as the "code"
                // and "msg" extras. The caller has to read "code" to learn the outcome.
                Intent intent = new Intent();
                intent.putExtra("code", response.resultCode);
                intent.putExtra("msg", response.errorCodeDes);
                getActivity().setResult(resultCode, intent);
                getActivity().finish();
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                boolean handled = false;
                if (NetResponseCodes.getLoginExpiredCodes().contains(errorInfo.getCode())) {
                    // do nothing
                } else if (SPNewResponseCode.PASSWORD_ERROR.equals(errorInfo.getCode()) || SPNewResponseCode.PASSWORD_NOT_EXISTS.equals(errorInfo.getCode())) {
                    showErrorDialog(errorInfo.getMessage());
                    handled = true;
                } else if (SPNewResponseCode.PASSWORD_LOCKED.equals(errorInfo.getCode())) {
                    showLockedDialog(errorInfo.getMessage());
                    handled = true;
                }
                return handled;
            }
        });
    }

    /** The pay password verified opens the payment code (its local open status), the check's only caller. */
    private void onVerifySuccess() {
        PayCodeStorage.saveOpenStatus(getActivity(), "ENABLED");
        // The activity finishes without setResult being called.
        getActivity().finish();
    }

    /**
     * 弹出支付密码锁定对话框
     */
    private void showLockedDialog(String msg) {
        showDialog("", msg,
                getString(R.string.wifipay_forget_pwd),
                new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        resetKeyboard();
                        openForgetPassword();
                    }
                }, getString(R.string.wifipay_alert_btn_i_know),
                new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        getBaseActivity().finish();
                    }
                }, false, null);
    }

    /**
     * 校验错误者抽取统一方法，校验错误，可能是密码有误，也可能是未设置密码
     */
    private void showErrorDialog(String msg) {
        // Shared by wrong-password and no-password errors. The retry button only resets the
        // keyboard, so the user stays on this screen to enter the password again.
        showDialog("", msg,
                getString(R.string.wifipay_forget_pwd),
                new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        resetKeyboard();
                        openForgetPassword();
                    }
                }, getString(R.string.wifipay_common_repeat),
                new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        resetKeyboard();
                    }
                }, false, null);
    }

    private void resetKeyboard() {
        // Called after a failed attempt and before password retrieval, so the keyboard is reset
        // before the next entry.
        safeKeyboard.onFunctionKey(true);
        safeKeyboard.init();
    }

    /**
     * 忘记密码
     */
    private void openForgetPassword() {
        // The presenter gets this fragment as its RetrieveCallback, so its completion arrives at
        // onRetrieveDone.
        RetrievePwdPresenter retrievePwdPresenter = new RetrievePwdPresenter(getBaseActivity(), this);
        retrievePwdPresenter.start();
    }

    /**
     * 忘记密码—回调方法
     */
    @Override
    public void onRetrieveDone() {
        // Once retrieval is done, the activity closes instead of returning to password entry.
        getBaseActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any dialog this fragment still shows once it is destroyed.
        clearDialogs();
    }
}
