/*
 * Declares the view callbacks for creating a deposit order: two UI cleanup hooks, a success hook
 * that receives both the request parameters and the parsed response, and a failure hook that takes
 * an ErrorInfo.
 */
package com.velvilor.wallet.charge_transfer_withdraw.g;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPDepositOrderCreateResp;

public interface DepositOrderCallback {

    void hideLoading();

    void clearDialogs();

    /**
     * 充值订单创建接口调用成功
     */
    void onDepositOrderCreated(SPDepositTransferWithdrawParams params, SPDepositOrderCreateResp response);

    /**
     * 充值订单创建接口调用失败
     */
    void onFailure(ErrorInfo errorInfo);
}
