package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;

/**
 * Runs the pre-withdraw step. There is no onDestroy here, so the view reference stays for the
 * presenter's lifetime.
 */
public interface PreWithdrawPresenter {
    void startPreWithdraw(SPDepositTransferWithdrawParams withdrawParams);
}
