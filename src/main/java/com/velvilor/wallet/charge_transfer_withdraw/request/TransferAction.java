/*
 * Declares one call that confirms a transfer to a payee using the shared parameters and reports
 * the result to a callback.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import com.velvilor.wallet.charge_transfer_withdraw.callback.TransferConfirmCallback;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;

public interface TransferAction {
    void transfer(SPDepositTransferWithdrawParams transferParams, TransferConfirmCallback transferConfirmCallback);
}
