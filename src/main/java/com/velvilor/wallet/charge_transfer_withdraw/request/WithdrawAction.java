/*
 * Declares one call that confirms a withdrawal with the shared parameters and reports the result
 * to a callback.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import com.velvilor.wallet.charge_transfer_withdraw.callback.WithdrawConfirmCallback;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;

public interface WithdrawAction {
    void withdraw(SPDepositTransferWithdrawParams depositTransferParams, WithdrawConfirmCallback withdrawConfirmCallback);
}
