/*
 * Completion callback for the pre-withdraw step: failure delivers an ErrorInfo, and success
 * delivers the request params together with the SPPreWithdrawResp.
 */
package com.velvilor.wallet.charge_transfer_withdraw.callback;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPPreWithdrawResp;

public interface PreWithdrawCallback {

    void onPreWithdrawFailure(ErrorInfo errorInfo);

    void onPreWithdrawSuccess(SPDepositTransferWithdrawParams depositTransferWithdrawParams, SPPreWithdrawResp preWithdrawResp);
}
