/*
 * Runs the forgotten-password retrieval flow as three fragments placed in fixed containers, each
 * given the same intent extras bundle. The title comes from a string resource unless the
 * serialized params carry a non-empty title. Back presses and blocked back navigation both go
 * through one confirmation dialog. Only confirming that dialog ends the activity, with result code
 * 7.
 */
package com.velvilor.wallet.user.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.user.bean.SPRetrievePwdParams;
import com.velvilor.wallet.user.retrievepwd.CardSelectFragment;
import com.velvilor.wallet.user.retrievepwd.RetrievePwdVerifyFragment;
import com.velvilor.wallet.user.retrievepwd.SmsVerifyFragment;

public class SPRetrievePPActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleName(getResources().getString(R.string.wifipay_setting_text_forget_password));
        // The key is spelled retrive_param as it stands. An absent extra gives null, which keeps
        // the resource title set just above.
        SPRetrievePwdParams params = (SPRetrievePwdParams) getIntent().getSerializableExtra("retrive_param");
        if (params != null && !TextUtils.isEmpty(params.title)) {
            setTitleName(params.title);
        }
        addFragment(R.id.wifipay_fragment_pp_old, CardSelectFragment.class, getIntent().getExtras());
        addFragment(R.id.wifipay_fragment_pp_new, RetrievePwdVerifyFragment.class, getIntent().getExtras());
        addFragment(R.id.wifipay_fragment_pp_sms, SmsVerifyFragment.class, getIntent().getExtras());

    }

    @Override
    public boolean isBackBlocked() {
        showGiveUpDialog();
        // Returning true after showing the dialog reports back navigation as handled here, so
        // leaving depends on the dialog's yes action.
        return true;
    }

    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    private void resetRetrieveFlow() {
    }

    private void showGiveUpDialog() {
        showCancelableDialog("", getString(R.string.wifipay_give_up_retrieve_pp), getString(R.string.wifipay_common_yes), () -> {
            resetRetrieveFlow();
            setResult(7);
            finish();
        }, getString(R.string.wifipay_common_no), null, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
