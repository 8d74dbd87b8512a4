package com.velvilor.wallet.home.bill;

import com.velvilor.wallet.home.homepage.bean.SPApplicationResp;

import android.content.Context;

/**
 * The balance page's service rows (the configuration's WALLET_MONEY list).
 */
public class ApplicationListAdapter extends SettingAdapter {
    public ApplicationListAdapter(Context context, SPApplicationResp resp) {
        super(context, resp.resultObject.listAlipay);
    }
}
