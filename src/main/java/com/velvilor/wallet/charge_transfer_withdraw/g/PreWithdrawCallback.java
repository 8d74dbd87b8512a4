/*
 * Declares the view callbacks for the pre-withdraw call: two UI cleanup hooks, a success hook
 * pairing the request parameters with the SPPreWithdrawResp, and a failure hook receiving an
 * ErrorInfo.
 */
package com.velvilor.wallet.charge_transfer_withdraw.g;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPPreWithdrawResp;

public interface PreWithdrawCallback {

    void hideLoading();

    void clearDialogs();

    /**
     * 预提现接口调用成功
     */
    void onPreWithdrawSuccess(SPDepositTransferWithdrawParams params, SPPreWithdrawResp response);

    /**
     * 预提现接口调用失败
     */
    void onPreWithdrawFailure(ErrorInfo errorInfo);
}
