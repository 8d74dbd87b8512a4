/*
 * Declares one call that sets the payment password after card binding and reports the outcome to a
 * callback.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import android.app.Activity;

import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.charge_transfer_withdraw.callback.BindCardCallback;

public interface BindCardPayPwdAction {
    void setPayPwd(Activity activity, BindCardResponse bindCardResponse, BindCardCallback bindCardCallback);
}
