/*
 * Creates a deposit order by building a ReceiveOrderRequest from the amount, payment password and
 * card agreement number, then executing it. The created order or the error is passed to the
 * callback along with the original parameters.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.charge_transfer_withdraw.callback.DepositTransferCallback;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.request2.ReceiveOrderRequest;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPDepositOrderCreateResp;
import com.velvilor.wallet.framework.utils.WalletUtils;

public class DepositActionImpl implements DepositAction {
    @Override
    public void deposit(final SPDepositTransferWithdrawParams depositTransferParams, final DepositTransferCallback depositTransferCallback) {
        ReceiveOrderRequest depositRequest = new ReceiveOrderRequest();
        // Tags the request with agent info built for the DEPOSIT source.
        depositRequest.addHeader("bindCardSource", WalletUtils.buildAgentInfo("DEPOSIT"));
        depositRequest.addParam("amount", depositTransferParams.getmAmount());
        depositRequest.addParam("payPwd", depositTransferParams.getPayPwd());
        // An explicit agreement number wins. When it is null or empty, the pay card's agreement
        // number is used, so getPayCard must be non-null in that case.
        depositRequest.addParam("agreementNo", TextUtils.isEmpty(depositTransferParams.getAgreementNo()) ? depositTransferParams.getPayCard().agreementNo : depositTransferParams.getAgreementNo());
        depositRequest.buildNetCall().execute(new GenericNetCallback<SPDepositOrderCreateResp>() {

            @Override
            public void onSuccess(@NonNull SPDepositOrderCreateResp resp, Object tag) {
                depositTransferCallback.onDepositCreated(depositTransferParams, resp);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                // For login-expired codes the method returns false without calling the callback.
                // Every other error goes to onFailure and returns true.
                if (NetResponseCodes.getLoginExpiredCodes().contains(errorInfo.getCode())) {
                    return false;
                } else {
                    depositTransferCallback.onFailure(errorInfo);
                    return true;
                }
            }
        });
    }
}
