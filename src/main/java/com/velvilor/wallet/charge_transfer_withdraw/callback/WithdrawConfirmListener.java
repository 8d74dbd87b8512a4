package com.velvilor.wallet.charge_transfer_withdraw.callback;

/**
 * The withdraw confirm presenter as the withdraw model reports to it.
 */
public interface WithdrawConfirmListener extends WithdrawConfirmCallback {
}
