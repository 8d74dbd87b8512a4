/*
 * Declares one call that creates a deposit order from the shared deposit, transfer and withdraw
 * parameters and reports it to a callback.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import com.velvilor.wallet.charge_transfer_withdraw.callback.DepositTransferCallback;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;

public interface DepositAction {
    void deposit(SPDepositTransferWithdrawParams depositTransferParams, DepositTransferCallback depositTransferCallback);
}
