/*
 * Declares the view callbacks for the withdraw confirmation call: two UI cleanup hooks, a success
 * hook pairing the request parameters with the SPWithdrawConfirmResp, and a failure hook receiving
 * an ErrorInfo.
 */
package com.velvilor.wallet.charge_transfer_withdraw.g;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPWithdrawConfirmResp;

public interface WithdrawConfirmCallback {

    void hideLoading();

    void clearDialogs();

    /**
     * 提现确认接口成功
     */
    void onWithdrawConfirmSuccess(SPDepositTransferWithdrawParams params, SPWithdrawConfirmResp response);

    /**
     * 提现确认接口失败
     */
    void onWithdrawConfirmFailure(ErrorInfo errorInfo);
}
