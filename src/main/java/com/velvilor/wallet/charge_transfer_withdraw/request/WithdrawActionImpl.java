/*
 * Confirms a withdrawal by sending a pre-withdraw id and the payment password in a
 * WithdrawWithChargeRequest. The confirm response or the error is passed to the callback with the
 * original parameters.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import android.support.annotation.NonNull;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.charge_transfer_withdraw.callback.WithdrawConfirmCallback;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.request2.WithdrawWithChargeRequest;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPWithdrawConfirmResp;
import com.velvilor.wallet.framework.utils.WalletUtils;

public class WithdrawActionImpl implements WithdrawAction {
    @Override
    public void withdraw(final SPDepositTransferWithdrawParams depositTransferParams, final WithdrawConfirmCallback withdrawConfirmCallback) {
        WithdrawWithChargeRequest request = new WithdrawWithChargeRequest();
        // Tags the request with agent info built for the WITHDRAW source.
        request.addHeader("bindCardSource", WalletUtils.buildAgentInfo("WITHDRAW"));
        // Only the pre-withdraw id identifies the withdrawal here, since amount and agreement
        // number are not sent. The id is read from the parameters object, so it has to be set
        // before this call.
        request.addParam("preWithdrawId", depositTransferParams.getPreWithdrawId());
        request.addParam("payPwd", depositTransferParams.getPayPwd());
        request.buildNetCall().execute(new GenericNetCallback<SPWithdrawConfirmResp>() {

            @Override
            public void onSuccess(@NonNull SPWithdrawConfirmResp resp, Object tag) {
                withdrawConfirmCallback.onWithdrawConfirmed(depositTransferParams, resp);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                // Login-expired codes return false with no callback. Any other error goes to
                // onWithdrawFailed and returns true.
                if (NetResponseCodes.getLoginExpiredCodes().contains(errorInfo.getCode())) {
                    return  false;
                }
                withdrawConfirmCallback.onWithdrawFailed(errorInfo);
                return true;
            }
        });
    }
}
