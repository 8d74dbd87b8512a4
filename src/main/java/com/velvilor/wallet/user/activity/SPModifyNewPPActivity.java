/*
 * Second step of the pay-password change: the user types a new password on the keyboard, and it is
 * forwarded with the verified old password to SPModifyRepeatPPActivity for confirmation. The
 * activity is the listener for both widgets. Tapping the box shows the keyboard, key events fill
 * or clear the box, and the keyboard's onResult decides whether to move on or reset. When
 * SPModifyRepeatPPActivity reopens this screen after a failed submit, the error text in the
 * "old_pwd_message" extra is shown above the input. Back navigation goes through a give-up
 * confirmation.
 */
package com.velvilor.wallet.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilor.core.util.ResourceUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.framework.widget.SPTextView;

public class SPModifyNewPPActivity extends BaseActivity implements SPSafeKeyboard.KeyboardListener, SPSixInputBox.OnBoxClickListener {

    /**
     * Received from the previous step and not checked here; it is only passed on to the repeat
     * screen.
     */
    private String oldPwd;
    private SPSixInputBox inputBox;
    private SPSafeKeyboard keyboard;
    private SPTextView messageView;
    private LinearLayout messageContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_password_general);
        String title = getResources().getString(R.string.wifipay_setting_text_alter_password);
        setTitleName(title);

        initViews();
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps thumbnail while a
        // password is being typed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void initViews() {
        // If the extra is missing this is null, and null is then forwarded unchanged in onResult.
        oldPwd = getIntent().getStringExtra("old_pwd");
        inputBox = findViewById(R.id.wifipay_pp_general_safe_edit);
        keyboard = findViewById(R.id.wifipay_pp_general_safe_keyboard);


        String note = ResourceUtils.getString(R.string.wifipay_modify_new_pp_note);
        TextView tv = findViewById(R.id.wifipay_pp_general_note);

        messageView = findViewById(R.id.wifipay_pp_general_message);
        messageContainer = findViewById(R.id.wifipay_pp_general_message_note);

        // Guards launches without extras; the message is present only when the repeat screen
        // restarted this one after an error.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String message = getIntent().getExtras().getString("old_pwd_message");
            if (!TextUtils.isEmpty(message)) {
                messageView.setText(message);
                // Made visible only for a non-empty message; otherwise the container keeps
                // whatever visibility the layout gives it.
                messageContainer.setVisibility(View.VISIBLE);

            }
        }

        tv.setText(note);
        inputBox.setListener(this);
        keyboard.setListener(this);
    }

    @Override
    public void onBoxClick() {
        keyboard.show();
    }

    @Override
    public void onDelete(boolean force) {
        // force clears every entered position at once; otherwise only the last position is
        // removed.
        if (force) {
            inputBox.clearAll();
        } else {
            inputBox.delete();
        }
    }

    @Override
    public void onInputChanged() {
        // The box only shows how many keys were entered; the typed value itself is read later from
        // keyboard.getPassword().
        inputBox.append();
    }

    @Override
    public void onResult(boolean result, String code, String msg) {
        // On success, finish() removes this screen, so backing out of the repeat screen does not
        // land here.
        if (result) {
            Intent intent = new Intent(SPModifyNewPPActivity.this, SPModifyRepeatPPActivity.class);
            intent.putExtra("new_pwd", keyboard.getPassword());
            intent.putExtra("old_pwd", oldPwd);
            startActivity(intent);
            finish();
        } else {
            // Reports event code "8004" with the feature check and the keyboard's own code and
            // message, then tells the user and resets input.
            AnalyticsReporter.reportResponse(SPModifyNewPPActivity.this, EventNames.commonWalletError, "8004",
                    String.format("modify_new_pwd(%b): ResultCode =%s,resultMsg=%s", DeviceInfo2.getInstance().hasFeature("LX-16400"), code, msg));
            showNoSpaceConfirm(ResourceUtils.getString(R.string.wifipay_pwd_crypto_error));
            // onFunctionKey(true) followed by init() clears the keyboard so the password can be
            // typed again.
            keyboard.onFunctionKey(true);
            keyboard.init();
        }

    }

    @Override
    public void onInputComplete() {
        dismissLoadingDialog();
    }

    @Override
    public boolean isBackBlocked() {
        // Returning true marks back as consumed; leaving is decided by the dialog instead.
        confirmGiveUp();
        return true;
    }

    @Override
    public void onBackPressed() {
        confirmGiveUp();
    }


    public void confirmGiveUp() {
        // The "yes" button is wired as the negative listener and closes the screen; "no" has no
        // listener, so it only dismisses the dialog.
        showCancelableDialog("", getString(R.string.wifipay_give_up_modify_pp), getString(R.string.wifipay_common_yes), new AlertDialog2.NegativeListener() {

            @Override
            public void onNegative() {
                finish();
            }
        }, getString(R.string.wifipay_common_no), null, true);
    }
}
