/*
 * Final step of the pay-password change: the user repeats the new password, and the old, new and
 * repeated values are sent together in ModifyPwd2Request. The old and new values come from the
 * extras set by SPModifyNewPPActivity, and the repeat value is read from the keyboard when the
 * request is built. A successful response shows a success message and closes the screen. Any error
 * reopens SPModifyNewPPActivity with the error text and the old password so a new password is
 * chosen again, and this screen closes.
 */
package com.velvilor.wallet.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.user.net.ModifyPwd2Request;

public class SPModifyRepeatPPActivity extends BaseActivity implements SPSafeKeyboard.KeyboardListener, SPSixInputBox.OnBoxClickListener {
    /**
     * Taken from the "new_pwd" extra; with oldPwd it is only sent in submitRepeatPwd or forwarded
     * on error.
     */
    private String newPwd;
    private String oldPwd;
    private SPSixInputBox inputBox;
    private SPSafeKeyboard keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_password_general);
        String title = getResources().getString(R.string.wifipay_setting_text_alter_password);
        setTitleName(title);
        initViews();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void initViews() {
        oldPwd = getIntent().getStringExtra("old_pwd");
        newPwd = getIntent().getStringExtra("new_pwd");

        inputBox = (SPSixInputBox) findViewById(R.id.wifipay_pp_general_safe_edit);
        keyboard = (SPSafeKeyboard) findViewById(R.id.wifipay_pp_general_safe_keyboard);

        String note = ResourceUtils.getString(R.string.wifipay_pp_note_repeat);
        TextView tv = (TextView) findViewById(R.id.wifipay_pp_general_note);
        tv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.wifipay_xxh_space_23px), 0, 0);
        tv.setText(note);
        inputBox.setListener(this);
        keyboard.setListener(this);
    }

    /**
     * No local comparison of the new and repeated values is made; all three go to the server in
     * one request.
     */
    private void submitRepeatPwd() {
        ModifyPwd2Request request = new ModifyPwd2Request();
        request.addParam("oldPayPwd", oldPwd);
        request.addParam("newPayPwd", newPwd);
        request.addParam("payRePwd", keyboard.getPassword());
        // The callback may finish this activity, so each path below either closes the screen or
        // only touches dialogs.
        request.buildNetCall().execute(new GenericNetCallback<SPBaseNetResponse>() {
            @Override
            public void onSuccess(@NonNull SPBaseNetResponse response, Object id) {
                onSubmitSuccess(response, id);

            }

            @Override
            public void onStart(Object id) {
                super.onStart(id);
                hideLoading();
            }

            public void onSubmitSuccess(@NonNull SPBaseNetResponse result, Object id) {
                // handle success
                if (result != null && result.isSuccessful()) {
                    // Uses showErrorMessage to display the success text, then closes the flow's
                    // last screen.
                    showErrorMessage(ResourceUtils.getString(R.string.wifipay_modify_success));
                    finish();
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo info, Object id) {
                // Every error, login expiry included, sends the user back to choose a new
                // password; the old one is passed again because that screen forwards it.
                Intent intent = new Intent(SPModifyRepeatPPActivity.this, SPModifyNewPPActivity.class);
                intent.putExtra("old_pwd_message", info.getMessage());
                intent.putExtra("old_pwd", oldPwd);
                startActivity(intent);
                finish();
                // Returns false after navigating, so the error is also reported as unhandled.
                return false;
            }

            @Override
            public void onCancel(Object id) {
                super.onCancel(id);
                // On cancellation any open dialogs are cleared so none stays over the screen.
                clearDialogs();
            }
        });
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
        // Dialogs are cleared before either branch so the following dialog or request starts from
        // a clear screen.
        clearDialogs();
        if (result) {
            // The keyboard is hidden before the request because the screen then either closes or
            // is replaced.
            keyboard.hide();
            submitRepeatPwd();
        } else {
            // Reports event code "8004" with the feature check and the keyboard's code and message
            // before telling the user and resetting input.
            AnalyticsReporter.reportResponse(SPModifyRepeatPPActivity.this, EventNames.commonWalletError, "8004",
                    String.format("modify_repeat_pp(%b): ResultCode =%s,resultMsg=%s", DeviceInfo2.getInstance().hasFeature("LX-16400"), code, msg));
            showNoSpaceConfirm(ResourceUtils.getString(R.string.wifipay_pwd_crypto_error));
            resetKeyboard();
        }

    }

    /**
     * Same reset pair used inline by the other two steps: onFunctionKey(true), then init().
     */
    private void resetKeyboard() {
        keyboard.onFunctionKey(true);
        keyboard.init();
    }


    @Override
    public void onInputComplete() {
        dismissLoadingDialog();
    }

    @Override
    public boolean isBackBlocked() {
        confirmGiveUp();
        return true;
    }

    @Override
    public void onBackPressed() {
        confirmGiveUp();
    }

    public void confirmGiveUp() {
        showCancelableDialog("", getString(R.string.wifipay_give_up_modify_pp), getString(R.string.wifipay_common_yes), new AlertDialog2.NegativeListener() {

            @Override
            public void onNegative() {
                finish();
            }
        }, getString(R.string.wifipay_common_no), null, true);
    }

}
