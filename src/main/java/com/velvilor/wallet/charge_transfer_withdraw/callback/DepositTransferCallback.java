/*
 * Completion callback for creating a deposit order: failure delivers an ErrorInfo, and success
 * delivers the request params together with the order-create response.
 */
package com.velvilor.wallet.charge_transfer_withdraw.callback;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPDepositOrderCreateResp;

public interface DepositTransferCallback {

    void onFailure(ErrorInfo errorInfo);

    void onDepositCreated(SPDepositTransferWithdrawParams transferWithdrawParams, SPDepositOrderCreateResp depositOrderCreateResp);

}
