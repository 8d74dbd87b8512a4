/*
 * Declares one call that starts card binding from an activity and reports the bind result to a
 * listener.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import android.app.Activity;

import com.velvilor.wallet.charge_transfer_withdraw.callback.BindCardResponseListener;

public interface BindCardAction {
    void bindCard(Activity activity, String bizCode, String bindCardVerify, BindCardResponseListener
            bindCardResponseListener);
}
