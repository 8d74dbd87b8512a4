/*
 * Asks the user to re-enter their ID card number on a custom keyboard, then starts setting the
 * payment password. Every edit of six or more characters is sent to the server, at most once a
 * second. A success response supplies a request number that is handed to SetPasswordHelper. The
 * activity finishes with result code 4 if the password is set and 6 if setting it fails. Each back
 * path also finishes with result 6.
 */
package com.velvilor.wallet.home.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.widget.SPTextView;
import com.velvilor.wallet.framework.widget.SPValidatorInputView;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyBoardFlag;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyboardView;
import com.velvilor.wallet.home.request.VerifyIdCardRequest;
import com.velvilor.wallet.home.response.SPVerifyIDCardResp;
import com.velvilor.wallet.pay.pay.helper.SetPasswordHelper;

/**
 * Description:. 补填身份证,设置支付密码
 */
public class SPValidatorIDCardActivity extends BaseActivity implements Handler.Callback, TextWatcher {
    private EditText idCardEdit;
    private SPVirtualKeyboardView keyboardView;
    private LinearLayout messageNoteLayout;
    private SPTextView messageView;
    /**
     * Time in milliseconds of the last verification request. It starts at 0, so the first
     * qualifying edit is always sent at once.
     */
    private long lastRequestTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_validate_idcard);
        setTitleName(ResourceUtils.getString(R.string.wifipay_idcard_title));
        initViews();
    }

    private void initViews() {
        idCardEdit = (SPValidatorInputView) findViewById(R.id.wifipay_idcard_safe_edit);
        keyboardView = (SPVirtualKeyboardView) findViewById(R.id.wifipay_bottom_virtual_keyboard);
        // The custom keyboard is bound in ID mode, and the system keyboard is turned off for this
        // field, so all input comes from the custom keyboard.
        keyboardView.attachEditText(idCardEdit, SPVirtualKeyBoardFlag.ID);
        keyboardView.setNotUseSystemKeyBoard(idCardEdit);
        idCardEdit.addTextChangedListener(this);
        messageNoteLayout = (LinearLayout) findViewById(R.id.wifipay_idcard_message_note);
        messageView = (SPTextView) findViewById(R.id.wifipay_idcard_message);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String idEdit = s.toString();
        // Under six characters, any "X" in the field shows the note. Other short non-empty input
        // hides it. An empty field matches no branch, so the note stays as it was.
        if(idEdit.length() < 6 && idEdit.contains("X")) {
            messageNoteLayout.setVisibility(View.VISIBLE);
            messageView.setText(getString(R.string.wifipay_idcard_message_note));
        }else if(idEdit.length() > 0 && idEdit.length() < 6){
            messageNoteLayout.setVisibility(View.GONE);
        }else if(idEdit.length() >= 6){
            long time = System.currentTimeMillis();
            // This limits verification to one request per second. Example: a request sent at
            // t=5000 blocks an edit at 5800, which is checked again at 6001 and sent if the field
            // still holds it, so the last ID typed is always verified.
            if(time - lastRequestTime > 1000) {
                lastRequestTime = time;
                verifyIdCard(idEdit);
            } else {
                idCardEdit.postDelayed(() -> {
                    // Each throttled edit schedules its own check. Only the one whose text still
                    // matches the field re-enters this method, so earlier keystrokes are dropped.
                    if (idEdit.equals(idCardEdit.getText().toString())) {
                        afterTextChanged(idCardEdit.getText());
                    }
                }, 1001 - (time - lastRequestTime));
            }
        }
    }

    private void verifyIdCard(String idEdit) {
        VerifyIdCardRequest request = new VerifyIdCardRequest();
        request.addParam("idCard", idEdit);
        request.buildNetCall().execute(new GenericNetCallback<SPVerifyIDCardResp>() {

            @Override
            public void onSuccess(@NonNull SPVerifyIDCardResp spVerifyIDCardResp, Object o) {
                if (spVerifyIDCardResp != null) {
                    SetPasswordHelper helper = new SetPasswordHelper();
                    // The request number from the response links the password setup to this ID
                    // check.
                    helper.setRequestNo(spVerifyIDCardResp.resultObject.requestNo);
                    helper.startSetPassword(SPValidatorIDCardActivity.this, new SetPasswordHelper.Callback2() {
                        @Override
                        public void onSuccess(Object object) {
                            Intent intent = new Intent();
                            // 4 tells the caller the password was set. 6, used on failure and on
                            // every back path, tells it the flow did not complete.
                            SPValidatorIDCardActivity.this.setResult(4, intent);
                            SPValidatorIDCardActivity.this.finish();
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            Intent intent = new Intent();
                            SPValidatorIDCardActivity.this.setResult(6, intent);
                            SPValidatorIDCardActivity.this.finish();
                        }
                    });
                }
            }

            @Override
            public void onStart(Object o) {
                super.onStart(o);
                // The loading dialog is dismissed as the request starts, so verification runs
                // while the user keeps typing.
                dismissLoadingDialog();
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object o) {
                // The server's message is shown in the same note area used for the "X" hint, so
                // the next short edit without an "X" hides it again.
                messageNoteLayout.setVisibility(View.VISIBLE);
                messageView.setText(errorInfo.getMessage());
                return false;
            }

            @Override
            public void onCancel(Object o) {
                super.onCancel(o);
                clearDialogs();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message this activity handles clears the ID field.
        idCardEdit.setText("");
        return true;
    }

    @Override
    public boolean isBackBlocked() {
        // Returning true marks back as handled, after the activity has already finished with
        // result 6.
        exitWithResult();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitWithResult();
    }

    private void exitWithResult() {
        setResult(6);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
