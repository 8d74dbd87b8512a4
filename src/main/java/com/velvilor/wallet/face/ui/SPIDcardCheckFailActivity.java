/*
 * Shows the failure tip passed in the "tips" extra and offers a retry. A missing or empty tip
 * leaves the layout's own text in place. Retry reopens SPAgreementActivity through
 * FaceActivityNavigator without extras.
 */
package com.velvilor.wallet.face.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.face.navigation.FaceActivityNavigator;

/**
 * 身份证校验失败
 */
public class SPIDcardCheckFailActivity extends BaseActivity {

    private Button tryAgainButton;
    private TextView tipTextView;
    private String tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_idcard_check_fail);
        setTitleBarVisibility(View.GONE);
        tips = getIntent().getStringExtra("tips");
        tryAgainButton = (Button) findViewById(R.id.btn_try_again);
        tipTextView = (TextView) findViewById(R.id.tv_identifying);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                // Same retry target as the result screen, and this activity is not finished when
                // it opens.
                FaceActivityNavigator.launch(SPIDcardCheckFailActivity.this, SPAgreementActivity.class, null);
            }
        });
        if (!TextUtils.isEmpty(tips)) {
            tipTextView.setText(tips);
        }
    }
}
