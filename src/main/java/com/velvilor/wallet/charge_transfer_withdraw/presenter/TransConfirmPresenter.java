/*
 * Contract for confirming a transfer from SPDepositTransferWithdrawParams, then releasing the
 * view.
 */
package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;

public interface TransConfirmPresenter {
    void  startTransConfirm(SPDepositTransferWithdrawParams param);

    void onDestroy();
}
