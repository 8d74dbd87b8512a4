/*
 * Declares one call that runs the pre-withdraw step for the given parameters and reports the
 * result to a callback.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import com.velvilor.wallet.charge_transfer_withdraw.callback.PreWithdrawCallback;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;

public interface PreWithdrawAction {
    void preWithdraw(SPDepositTransferWithdrawParams bindcardParams, PreWithdrawCallback preWithdrawCallback);
}
