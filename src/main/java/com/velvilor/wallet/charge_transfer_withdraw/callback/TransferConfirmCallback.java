/*
 * Completion callback for confirming a transfer: failure delivers an ErrorInfo, and success
 * delivers the request params together with the SPTransConfirm3Resp.
 */
package com.velvilor.wallet.charge_transfer_withdraw.callback;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPTransConfirm3Resp;

public interface TransferConfirmCallback {

    void onTransferFailed(ErrorInfo errorInfo);

    void onTransferConfirmed(SPDepositTransferWithdrawParams transferWithdrawParams, SPTransConfirm3Resp transConfirmResp);
}
