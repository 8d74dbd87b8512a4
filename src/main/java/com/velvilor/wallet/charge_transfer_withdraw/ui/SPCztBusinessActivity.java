/*
 * Hosts the first step of a deposit, withdraw or transfer, chosen by the intent action: it sets
 * the title and adds the matching fragment, passing on the intent extras. Any other action adds
 * nothing. The activity closes when a child returns 50001 or 50003.
 */
package com.velvilor.wallet.charge_transfer_withdraw.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.home.bean.SPActionType;
import com.velvilor.wallet.R;

public class SPCztBusinessActivity extends BaseActivity {

    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getIntent().getAction();
        if (SPActionType.DEPOSIT.getAction().equals(action)) {
            setTitleName(getResources().getString(R.string.wifipay_deposit_amount_title));
            addFragment(R.id.wifipay_fragment_deposit, DepositInputFragment.class, getIntent().getExtras());

        } else if (SPActionType.WITHDRAW.getAction().equals(action)) {
            setTitleName(getResources().getString(R.string.wifipay_withdraw_amount_title));
            addFragment(R.id.wifipay_fragment_default, WithdrawAmountFragment.class, getIntent().getExtras());

        } else if (SPActionType.TRANSFER.getAction().equals(action)) {
            setTitleName(getResources().getString(R.string.wifipay_select_the_payee));
            addFragment(R.id.wifipay_fragment_contacts_number, TransferAccountInputFragment.class, getIntent().getExtras());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two result codes close this host; any other code, including 50002, leaves it
        // open.
        if (50001 == resultCode || 50003 == resultCode) {
            finish();
        }
    }
}
