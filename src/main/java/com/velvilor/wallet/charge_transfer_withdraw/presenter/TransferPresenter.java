/*
 * Contract for starting a transfer from SPDepositTransferWithdrawParams, then releasing the view.
 */
package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;

public interface TransferPresenter {
    void startTransfer(SPDepositTransferWithdrawParams params);

    void onDestroy();
}
