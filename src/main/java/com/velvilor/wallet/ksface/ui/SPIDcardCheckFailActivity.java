/*
 * Failure page for the ID card check. It shows the "tips" extra in place of the layout's text when
 * that extra is non-empty, and its try-again button starts over at SPAgreementActivity with no
 * extras.
 */
package com.velvilor.wallet.ksface.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.ksface.launch.ActivityLauncher;

public class SPIDcardCheckFailActivity extends BaseActivity {
    private String tips;
    private Button btnTryAgain;
    private TextView tvIdentifying;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_idcard_check_fail);
        setTitleBarVisibility(View.GONE);
        tips = getIntent().getStringExtra("tips");
        btnTryAgain = (Button) findViewById(R.id.btn_try_again);
        tvIdentifying = (TextView) findViewById(R.id.tv_identifying);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                ActivityLauncher.startActivityWithExtras(SPIDcardCheckFailActivity.this, SPAgreementActivity.class, null);
            }
        });
        // A missing or empty tips extra leaves the text from the layout unchanged.
        if (!TextUtils.isEmpty(tips)) {
            tvIdentifying.setText(tips);
        }
    }
}
