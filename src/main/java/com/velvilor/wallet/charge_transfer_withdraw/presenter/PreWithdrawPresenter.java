package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;

/**
 * Runs the pre-withdraw step; onDestroy drops the view.
 */
public interface PreWithdrawPresenter {
    void startPreWithdraw(SPDepositTransferWithdrawParams withdrawParams);

    void onDestroy();
}
