package com.velvilor.wallet.charge_transfer_withdraw.view;

/**
 * The next step after the account's pay-password status is known (ChargeTransferHelper.checkDigitPwdStatus).
 */
public interface PwdStatusView {
    void showPayPassword();

    void showSmsCode();

    void showBankInfo();
}
