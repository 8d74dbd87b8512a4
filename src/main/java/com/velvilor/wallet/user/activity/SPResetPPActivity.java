/*
 * First screen of resetting a pay password: collects the new six-digit password and passes it,
 * with the request number, to SPResetPPRepeatActivity, then finishes. SPResetPPRepeatActivity also
 * starts this screen again after a rejected submission, passing "set_pwd_fail_message", which is
 * shown above the input. Giving up finishes the screen and, for the deposit cashier type, first
 * opens the deposit action.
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
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.framework.widget.SPTextView;
import com.velvilor.wallet.home.bean.SPActionType;

public class SPResetPPActivity extends BaseActivity implements SPSafeKeyboard.KeyboardListener, SPSixInputBox.OnBoxClickListener {
    private SPSafeKeyboard safeKeyboard;
    private SPSixInputBox sixInputBox;
    /**
     * Request number from the "result" extra, forwarded unchanged to the repeat screen.
     */
    private String requestNo;
    /**
     * Cashier type from the "cashier_type" extra. The repeat screen does not forward it when it
     * restarts this screen, so it is null in that case.
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_password_general);
        setTitleName(getResources().getString(R.string.wifipay_set_pp_title));
        requestNo = getIntent().getStringExtra("result");
        mType = getIntent().getStringExtra("cashier_type");
        initViews();
        // FLAG_SECURE is added after the views are bound, keeping the password window out of
        // screenshots.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void initViews() {
        sixInputBox = findViewById(R.id.wifipay_pp_general_safe_edit);
        safeKeyboard = findViewById(R.id.wifipay_pp_general_safe_keyboard);
        String note = ResourceUtils.getString(R.string.wifipay_reset_pp_note);
        TextView noteView = findViewById(R.id.wifipay_pp_general_note);
        LinearLayout messageLayout = findViewById(R.id.wifipay_pp_general_message_note);
        SPTextView messageView = findViewById(R.id.wifipay_pp_general_message);
        // The message area stays hidden unless a non-empty failure message arrived from the repeat
        // screen.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String fileMessage = getIntent().getExtras().getString("set_pwd_fail_message");
            if (!TextUtils.isEmpty(fileMessage)) {
                messageView.setText(fileMessage);
                messageLayout.setVisibility(View.VISIBLE);
            }
        }
        noteView.setText(note);
        safeKeyboard.setListener(this);
        sixInputBox.setListener(this);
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
            Intent intent = new Intent(this, SPResetPPRepeatActivity.class);
            intent.putExtra("result", requestNo);
            intent.putExtra("pay_pwd", safeKeyboard.getPassword());
            startActivity(intent);
            // Finishing means this screen is gone while the repeat screen runs; on failure the
            // repeat screen starts a new instance instead of returning here.
            finish();
        } else {
            // The keyboard's result code and message go into an analytics event, followed by an
            // error dialog and a reset so the user types the password again.
            AnalyticsReporter.reportResponse(this, EventNames.commonWalletError, "8004", String.format("reset_pp(%b): ResultCode =%s,resultMsg=%s", DeviceInfo2.getInstance().hasFeature("LX-16400"), resultCode, resultMsg));
            String errorMsg = ResourceUtils.getString(R.string.wifipay_pwd_crypto_error);
            showNoSpaceConfirm(errorMsg);
            safeKeyboard.onFunctionKey(true);
            safeKeyboard.init();
        }
    }

    @Override
    public void onInputComplete() {
        dismissLoadingDialog();
    }

    /**
     * Returns true so back counts as blocked; the give-up dialog decides whether to leave.
     */
    @Override
    public boolean isBackBlocked() {
        showGiveUpDialog();
        return true;
    }

    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    /**
     * The "yes" button opens the deposit action only when the cashier type is exactly the deposit
     * type, then finishes in every case. A null or empty type just finishes.
     */
    public void showGiveUpDialog() {
        showCancelableDialog("", getString(R.string.wifipay_give_up_set_pp), getString(R.string.wifipay_common_yes), new AlertDialog2.NegativeListener() {
            @Override
            public void onNegative() {
                if (!TextUtils.isEmpty(mType) && SPCashierType.DEPOSIT.getType().equals(mType)) {
                    Intent intent = new Intent(SPActionType.DEPOSIT.getAction());
                    startActivity(intent);
                }
                finish();
            }
        }, getString(R.string.wifipay_common_no), null, true);
    }
}
