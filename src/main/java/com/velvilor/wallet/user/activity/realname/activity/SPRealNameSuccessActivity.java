/*
 * Shows a real-name success message with a seconds countdown, then opens SPPersonalDataActivity
 * and closes itself after about three seconds.
 */
package com.velvilor.wallet.user.activity.realname.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.ui.BaseActivity;

/**
 * 实名认证结果页面
 */
public class SPRealNameSuccessActivity extends BaseActivity {
    private TextView tipsView;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_realname_success);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        setTitleName(getString(R.string.wifipay_realname_title));
        // Runs for three seconds with a tick each second. Each tick rewrites the tip with the
        // remaining whole seconds, because the integer division drops the fraction.
        countDownTimer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tipsView.setText(getString(R.string.wifipay_realname_success) + "(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(SPRealNameSuccessActivity.this, SPPersonalDataActivity.class);
                startActivity(intent);
                // Calling finish after startActivity removes this page from the back stack, so
                // back from the personal data page does not return here.
                finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            // Cancelling keeps onFinish from opening the personal data page after this screen has
            // been destroyed.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
