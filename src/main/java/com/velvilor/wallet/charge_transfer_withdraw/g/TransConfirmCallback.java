/*
 * Declares the view callbacks for the transfer confirmation call: two UI cleanup hooks, a success
 * hook pairing the request parameters with the SPTransConfirm3Resp, and a failure hook receiving
 * an ErrorInfo.
 */
package com.velvilor.wallet.charge_transfer_withdraw.g;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPTransConfirm3Resp;

public interface TransConfirmCallback {

    void hideLoading();

    void clearDialogs();

    /**
     * 转账确认接口成功
     */
    void onTransConfirmSuccess(SPDepositTransferWithdrawParams params, SPTransConfirm3Resp response);

    /**
     * 转账确认接口失败
     */
    void onTransConfirmFailure(ErrorInfo errorInfo);
}
