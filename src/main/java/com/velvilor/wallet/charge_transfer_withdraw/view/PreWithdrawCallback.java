package com.velvilor.wallet.charge_transfer_withdraw.view;

/**
 * The withdraw screen as the pre-order presenter sees it.
 */
public interface PreWithdrawCallback extends com.velvilor.wallet.charge_transfer_withdraw.g.PreWithdrawCallback {
}
