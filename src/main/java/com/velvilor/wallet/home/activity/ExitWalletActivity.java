/*
 * Screen that signs the user out as soon as it is created. It hides the title bar, shows a layout,
 * logs the event, calls WalletApi.logout and then opens the auth center, in that order.
 */
package com.velvilor.wallet.home.activity;

import android.os.Bundle;
import android.view.View;

import com.velvilor.core.assertion.Logger2;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.bizbase.ui.BaseActivity;

public class ExitWalletActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisibility(View.GONE);
        setContentView(R.layout.wifipay_pay_entry);
        Logger2.log("AUTH", "ExitWalletActivity oncreate()");
        WalletApi.logout();
        WalletApi.openAuthCenter();
    }
}
