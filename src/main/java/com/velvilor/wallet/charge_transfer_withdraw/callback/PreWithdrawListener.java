package com.velvilor.wallet.charge_transfer_withdraw.callback;

/**
 * The pre-order presenter as the withdraw model reports to it.
 */
public interface PreWithdrawListener extends PreWithdrawCallback {
}
