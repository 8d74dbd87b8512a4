/*
 * Contract for confirming a withdrawal from SPDepositTransferWithdrawParams, then releasing the
 * view.
 */
package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;

public interface WithdrawConfirmPresenter {
    void startWithdrawConfirm(SPDepositTransferWithdrawParams params);
    void onDestroy();
}
