/*
 * Hosts BindCardPasswordFragment in the single-password container and passes it this activity's
 * intent extras. Both back paths, the back key and isBackBlocked, call goBack, so leaving needs a
 * confirmation. Confirming reports a timed cancel status and then finishes.
 */
package com.velvilor.wallet.home.code.activity;

import android.os.Bundle;

import com.velvilor.wallet.R;
import com.velvilor.wallet.bindcard.newcard.BindCardPasswordFragment;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.widget.AlertDialog2;

public class SPVerifyPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleName(getString(R.string.wifipay_single_pwd_title));
        addFragment(R.id.wifipay_fragment_card_password_single, BindCardPasswordFragment.class, getIntent().getExtras());
    }

    @Override
    public boolean isBackBlocked() {
        goBack();
        // goBack only shows the dialog, and true is returned on every call.
        return true;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }


    private void goBack() {
        // The yes button is wired to the NegativeListener slot. It reports a cancel status, with
        // both timestamps taken at the moment of the tap, and then finishes. The no button gets a
        // null listener, so it only closes the dialog.
        showCancelableDialog("", getString(R.string.wifipay_give_up_verify), getString(R.string.wifipay_common_yes), new AlertDialog2.NegativeListener() {
            @Override
            public void onNegative() {
                AnalyticsReporter.reportStatusTimed(SPVerifyPasswordActivity.this, System.currentTimeMillis(), "cancel", System.currentTimeMillis(), "");
                finish();
            }
        }, getString(R.string.wifipay_common_no), null, true);
    }
}
