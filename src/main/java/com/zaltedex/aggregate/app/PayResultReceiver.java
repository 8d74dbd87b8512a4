/*
 * Broadcast receiver that takes the PayPalResp serialized under the "payresult" extra and hands it
 * to a single listener. PaymentActivity sends that broadcast, and PaymentManager registers this
 * receiver and listens to it.
 */
package com.zaltedex.aggregate.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 微信支付结果广播接收器
 */
public class PayResultReceiver extends BroadcastReceiver{

    public interface Listener {
        /**
         * 支付结果回调
         */
        void onPayResult(PayPalResp resp);

    }

    private Listener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // When no listener is set, the broadcast is ignored and the extra is never read.
        if (listener != null) {
            PayPalResp resp = (PayPalResp) intent.getSerializableExtra("payresult");
            listener.onPayResult(resp);

        }

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
