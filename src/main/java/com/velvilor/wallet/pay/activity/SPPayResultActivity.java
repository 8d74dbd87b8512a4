/*
 * Hosts the payment result fragment. It hides the back arrow and shows a close icon instead. The
 * container id comes from the SPPayResultParams in the payResult extra, or from a default id when
 * the intent has no extras. On back press it finishes as usual, then reports through
 * PayResultSender with code 0, a fixed message and a map holding a callback_number entry.
 */
package com.velvilor.wallet.pay.activity;

import android.os.Bundle;
import android.view.View;

import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.bean.SPPayResultParams;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.pay.contract.PayResultFragment;
import com.velvilor.wallet.pay.pay.util.PayResultSender;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付结果页面
 */
public class SPPayResultActivity extends BaseActivity {
    /**
     * Container id for the fragment. It stays 0 when extras exist but hold no payResult.
     */
    int id;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleName("");
        setTitleBackVisibility(View.GONE);
        setTitleCloseIcon();
        SPPayResultParams payResultParams = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            payResultParams = (SPPayResultParams) getIntent().getExtras().getSerializable("payResult");
            if (payResultParams != null) {
                id = payResultParams.getFragment_id();
            }
        } else {
            id = R.id.wifipay_fragment_default;
        }
        // The whole extras bundle goes to the fragment as its arguments.
        addFragment(id, PayResultFragment.class, getIntent().getExtras());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Map<String, String> map = new HashMap<String, String>();
        map.put("callback_number", "0038");
        PayResultSender.sendResult(this, 0, "商户支付成功", map);
    }
}
