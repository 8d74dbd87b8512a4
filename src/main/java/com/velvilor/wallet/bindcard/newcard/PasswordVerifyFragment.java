/*
 * Verifies the user's payment password before a new card is bound. Key presses on the safe
 * keyboard are mirrored into the six-box display, and onResult reports whether the keyboard
 * produced the password. On success the password is sent to the server. A verified password is
 * stored on the hosting SPBindCardActivity and the flow moves to the card-number screen. A locked
 * or wrong password opens a dialog offering retrieval, and a finished retrieval closes the
 * activity.
 */
package com.velvilor.wallet.bindcard.newcard;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivity;
import com.velvilor.wallet.bizbase.bean.SPResponseCode;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.request.CheckPayPwdRequest;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.user.modifypassword.RetrievePwdPresenter;

public class PasswordVerifyFragment extends BaseFragment implements SPSafeKeyboard.KeyboardListener, SPSixInputBox.OnBoxClickListener, RetrievePwdPresenter.RetrieveCallback {

    private SPSixInputBox pwdInputBox;
    private SPSafeKeyboard safeKeyboard;
    private SPBindCardParam bindCardParam;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // FLAG_SECURE blocks screenshots while the password is entered; the soft keyboard stays
        // hidden because input comes from the safe keyboard.
        getBaseActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The arguments must carry the bind parameters under "bindcardParams"; they are passed on
        // unchanged to the card-number screen.
        bindCardParam = (SPBindCardParam) getArguments().getSerializable("bindcardParams");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflateLayout(R.layout.wifipay_activity_password_bindcard_verify);
    }

    @Override
    public void onViewCreated(View anchor, @Nullable Bundle savedState) {
        super.onViewCreated(anchor, savedState);
        pwdInputBox = (SPSixInputBox) anchor.findViewById(R.id.wifipay_pp_verify_safe_edit);
        safeKeyboard = (SPSafeKeyboard) anchor.findViewById(R.id.wifipay_pp_verify_safe_keyboard);
        setupViews();
    }

    private void setupViews() {
        getBaseActivity().setTitleName(getBaseActivity().getString(R.string.wifipay_single_pwd_title));
        pwdInputBox.setListener(this);
        safeKeyboard.setListener(this);
    }

    @Override
    public void onBoxClick() {
        safeKeyboard.show();
    }

    @Override
    public void onDelete(boolean isDeleteAll) {
        if (isDeleteAll) {
            pwdInputBox.clearAll();
        } else {
            pwdInputBox.delete();
        }
    }

    @Override
    public void onInputChanged() {
        // append takes no digit, so the boxes only show progress; the password itself is read from
        // safeKeyboard when it is sent.
        pwdInputBox.append();
    }

    @Override
    public void onResult(boolean success, String publicKey, String secretPwd) {
        runIfAttached(new Runnable() {
            @Override
            public void run() {
                // A failure resets the typed input and shows the crypto-error message instead of
                // calling the server.
                if (success) {
                    verifyPayPassword();
                } else {
                    resetPasswordInput();
                    showLoading(ResourceUtils.getString(R.string.wifipay_pwd_crypto_error));
                }
            }
        });
    }

    @Override
    public void onInputComplete() {
        dismissDialog();
    }

    protected void verifyPayPassword() {
        CheckPayPwdRequest request = new CheckPayPwdRequest();
        // The password is read from the keyboard at send time; extJson is always sent empty.
        request.addParam("payPwd", safeKeyboard.getPassword());
        request.addParam("extJson", "");
        request.buildNetCall().execute(new GenericNetCallback<SPBaseNetResponse>() {
            @Override
            public void onSuccess(@NonNull SPBaseNetResponse netResponse, Object tag) {
                handleVerifyResult(netResponse);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                // Login-expired codes return false for default handling; other errors go to the
                // result handler and count as handled.
                if (NetResponseCodes.getLoginExpiredCodes().contains(errorInfo.getCode())) {
                    return false;
                }
                handleVerifyResult(errorInfo);
                return true;
            }
        });
    }

    public void handleVerifyResult(Object result) {
        clearDialogs();
        if (result != null) {
            // Any SPBaseNetResponse counts as success. The host must be an SPBindCardActivity,
            // since it is cast to store the password before the flow moves on.
            if (result instanceof SPBaseNetResponse) {
                ((SPBindCardActivity) getBaseActivity()).setPwd(safeKeyboard.getPassword());
                goToCardNumber();
            } else if (result instanceof ErrorInfo) {
                final ErrorInfo errorInfo = (ErrorInfo) result;
                // A locked password gets a dialog whose second button closes the activity; any
                // other error gets one whose second button allows another try.
                if (SPResponseCode.PAY_PWD_LOCKED.getCode().equals(errorInfo.getCode())) {
                    showPwdLockedDialog(errorInfo.getMessage());
                } else {
                    showPwdErrorDialog(errorInfo.getMessage());
                }
            }
        }
    }

    private void goToCardNumber() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bindcardParams", bindCardParam);
        dispatchResult(R.id.wifipay_fragment_card_number, bundle);
    }

    private void showPwdLockedDialog(String message) {
        // Forget-password resets the input and starts retrieval; the acknowledge button finishes
        // the activity.
        showDialog("", message, ResourceUtils.getString(R.string.wifipay_forget_pwd), new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        resetPasswordInput();
                        openForgetPassword();
                    }
                },
                ResourceUtils.getString(R.string.wifipay_alert_btn_i_know), new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        getBaseActivity().finish();
                    }
                }, false, null);
    }

    private void showPwdErrorDialog(String message) {
        showDialog("", message, ResourceUtils.getString(R.string.wifipay_forget_pwd), new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        resetPasswordInput();
                        openForgetPassword();
                    }
                },
                ResourceUtils.getString(R.string.wifipay_common_repeat), new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        resetPasswordInput();
                    }
                }, false, null);
    }

    private void resetPasswordInput() {
        // Clears the typed password through the keyboard's function key and then re-initialises
        // it. Every retry and retrieval path reuses this.
        safeKeyboard.onFunctionKey(true);
        safeKeyboard.init();
    }

    private void openForgetPassword() {
        // This fragment is the retrieval callback, so onRetrieveDone below finishes the whole
        // activity once retrieval completes.
        RetrievePwdPresenter presenter = new RetrievePwdPresenter(getBaseActivity(), this);
        presenter.start();
    }

    @Override
    public void onRetrieveDone() {
        getBaseActivity().finish();
    }
}
