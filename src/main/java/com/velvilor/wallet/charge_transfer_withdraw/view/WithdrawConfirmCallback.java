package com.velvilor.wallet.charge_transfer_withdraw.view;

/**
 * The withdraw screens as the confirm presenter sees them.
 */
public interface WithdrawConfirmCallback extends com.velvilor.wallet.charge_transfer_withdraw.g.WithdrawConfirmCallback {
}
