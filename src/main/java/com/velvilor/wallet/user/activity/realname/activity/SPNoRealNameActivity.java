/*
 * Shown to a user without real-name verification, with the real-name title and a confirm button.
 * Confirming opens the in-app browser on the real-name authorization page, tagged with the
 * FROM_TYPE_REAL_NAME source, and then closes this screen.
 */
package com.velvilor.wallet.user.activity.realname.activity;

import android.os.Bundle;
import android.view.View;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.widget.SPButton;

public class SPNoRealNameActivity extends BaseActivity implements View.OnClickListener {
    private SPButton confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_fragment_not_realname);
        setTitleName(getString(R.string.wifipay_realname_title));
        confirmButton = (SPButton) findViewById(R.id.wifipay_not_realname_btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_not_realname_btn_confirm) {
            SPBrowserParams params = new SPBrowserParams();
            params.setTitle(getString(R.string.wifipay_realname_title));
            params.setUrl("https://ebinfo.wallet.example/protocol/auth.html");
            params.setFromType("FROM_TYPE_REAL_NAME");
            Navigator.openBrowser(this, params, 18888);
            // Finishing right after launching the browser removes this screen from the back stack,
            // so returning from the browser skips it.
            finish();
        }
    }
}
