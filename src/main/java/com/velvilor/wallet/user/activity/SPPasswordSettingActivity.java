/*
 * First screen of setting a pay password and the place where the whole two-step flow ends. It must
 * be started through launchForResult, which passes the registry key and instance that initViews
 * uses to look up the SetPasswordHelper. A valid keyboard entry starts SPPasswordRepeatActivity
 * for a result, carrying the helper's request number and the entered password. The outcome returns
 * in one of two ways. onActivityResult receives a failure result code with a message, while
 * onNewIntent receives either the token and response, which go to the helper's listener, or no
 * extras, which the listener receives as failure code -3.
 */
package com.velvilor.wallet.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.service.ServiceRegistry;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.bizbase.ui.ServiceActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.widget.AlertDialog2.NegativeListener;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.framework.widget.SPTextView;
import com.velvilor.wallet.pay.pay.helper.SetPasswordHelper;
import com.velvilor.wallet.user.response.SPSetPwdResp;

public class SPPasswordSettingActivity extends ServiceActivity implements SPSafeKeyboard.KeyboardListener, SPSixInputBox.OnBoxClickListener {
    private SPSafeKeyboard safeKeyboard;
    private SPSixInputBox sixInputBox;
    /**
     * Looked up from ServiceRegistry in initViews; it supplies the request number, receives the
     * token and holds the listener that receives the final outcome.
     */
    private SetPasswordHelper passwordService;
    private SPTextView messageView;
    private LinearLayout messageLayout;

    /**
     * The key string and instance stored here are read back in initViews; the key must match the
     * name passed to ServiceRegistry.getService.
     */
    public static void launchForResult(@NonNull BaseActivity activity, int serviceInstance, int requestCode) {
        Intent intent = new Intent(activity, SPPasswordSettingActivity.class);
        intent.putExtra("KEY_SERVICE_NAME", "SERVICE_KEY_SET_PASSWORD_SERVICE");
        intent.putExtra("KEY_SERVICE_INSTANCE", serviceInstance);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Used by the repeat screen. With CLEAR_TOP and SINGLE_TOP, an existing instance in the task
     * is brought to the front, activities above it are removed, and the intent arrives through
     * onNewIntent instead of a new onCreate.
     */
    public static void launch(@NonNull Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SPPasswordSettingActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_password_general);
        initViews();
    }

    private void initViews() {
        setTitleName(getResources().getString(R.string.wifipay_set_pp_title));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // -1 means the screen was not started through launchForResult, so no service is looked up.
        int serviceInstance = getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1);
        if (serviceInstance != -1) {
            passwordService = (SetPasswordHelper) ServiceRegistry.getService("SERVICE_KEY_SET_PASSWORD_SERVICE", serviceInstance);
            // Views and listeners are bound only when the registry returns a helper for this
            // instance.
            if (passwordService != null) {
                sixInputBox = findViewById(R.id.wifipay_pp_general_safe_edit);
                safeKeyboard = findViewById(R.id.wifipay_pp_general_safe_keyboard);
                String note = ResourceUtils.getString(R.string.wifipay_set_pp_note);
                TextView noteView = findViewById(R.id.wifipay_pp_general_note);
                messageLayout = findViewById(R.id.wifipay_pp_general_message_note);
                messageView = findViewById(R.id.wifipay_pp_general_message);
                noteView.setText(note);
                sixInputBox.setListener(this);
                safeKeyboard.setListener(this);
            }
        } else {
            // Logged when the instance extra is missing; no views are bound in that case.
            Logger.log("COMMON_TAG", "非法调用设置支付密码服务！！");
        }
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

    @Override
    public void onResult(boolean success, String resultCode, String resultMsg) {
        clearDialogs();
        if (success) {
            Intent prettyIntent = new Intent(this, SPPasswordRepeatActivity.class);
            prettyIntent.putExtra("result", passwordService.getRequestNo());
            prettyIntent.putExtra("pay_pwd", safeKeyboard.getPassword());
            // onActivityResult checks only the result code, not this request code.
            startActivityForResult(prettyIntent, 12121212);
        } else {
            AnalyticsReporter.reportResponse(this, EventNames.commonWalletError, "8004", String.format("pwd_setting(%b): ResultCode =%s,resultMsg=%s", DeviceInfo2.getInstance().hasFeature("LX-16400"), resultCode, resultMsg));
            String errorMsg = ResourceUtils.getString(R.string.wifipay_pwd_crypto_error);
            showNoSpaceConfirm(errorMsg);
            // Same reset as resetInputBox, so the user types the password again after the error.
            safeKeyboard.onFunctionKey(true);
            safeKeyboard.init();
        }
    }

    @Override
    public void onInputComplete() {
        dismissLoadingDialog();
    }

    @Override
    public void onBackPressed() {
        showCancelConfirm();
    }

    @Override
    public boolean isBackBlocked() {
        showCancelConfirm();
        return true;
    }

    /**
     * The confirm button sets result 6, finishes, and then reports failure code -3 to the helper's
     * listener. The null checks skip the report when no helper or listener is present.
     */
    private void showCancelConfirm() {
        String allMessage = ResourceUtils.getString(R.string.wifipay_alert_cancel_set_pp);
        String title = null;
        showDialog(title, allMessage, ResourceUtils.getString(R.string.wifipay_common_confirm), new NegativeListener() {
            @Override
            public void onNegative() {
                Intent intent = new Intent();
                setResult(6, intent);
                finish();
                if (passwordService != null && passwordService.getListener() != null) {
                    passwordService.getListener().onFailure(new ErrorInfo(String.valueOf(-3), "用户取消"));
                }
            }
        }, ResourceUtils.getString(R.string.wifipay_common_cancel), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are cleared after the base class finishes its teardown.
        clearDialogs();
    }

    /**
     * Extras come from SPPasswordRepeatActivity.onSetPwdSuccess. A non-empty token is stored on
     * the helper and the response is passed to onSuccess. Extras present with an empty token do
     * nothing, and an intent with no extras, as from returnToSettingActivity, reports failure code
     * -3.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String setPasswordToken = (String) bundle.get("set_password_parms");
                SPSetPwdResp setPwdResp = (SPSetPwdResp) bundle.get("set_password_request");
                if (!TextUtils.isEmpty(setPasswordToken)) {
                    passwordService.setToken(setPasswordToken);
                    if (passwordService != null && passwordService.getListener() != null) {
                        passwordService.getListener().onSuccess(setPwdResp);
                    }
                }
            } else {
                passwordService.getListener().onFailure(new ErrorInfo(String.valueOf(-3), "用户取消"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the repeat screen reports a failed submission with this result code
        if (resultCode == 1121212) {
            // With no data intent nothing changes. With data the input is reset, but the message
            // area is shown only when the message is non-empty.
            if (data != null) {
                String message = data.getStringExtra("set_pwd_fail_message");
                if (!TextUtils.isEmpty(message)) {
                    messageView.setText(message);
                    messageLayout.setVisibility(View.VISIBLE);
                }
                resetInputBox();
            }
        }
    }

    private void resetInputBox() {
        safeKeyboard.onFunctionKey(true);
        safeKeyboard.init();
    }

}
