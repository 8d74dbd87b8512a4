/*
 * Completion callback for confirming a withdrawal: failure delivers an ErrorInfo, and success
 * delivers the request params together with the SPWithdrawConfirmResp.
 */
package com.velvilor.wallet.charge_transfer_withdraw.callback;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPWithdrawConfirmResp;

public interface WithdrawConfirmCallback {

    void onWithdrawFailed(ErrorInfo errorFailed);

    void onWithdrawConfirmed(SPDepositTransferWithdrawParams depositTransferWithdrawParams, SPWithdrawConfirmResp withdrawConfirmResp);

}
