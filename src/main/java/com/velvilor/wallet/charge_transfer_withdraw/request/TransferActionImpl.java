/*
 * Confirms a transfer by filling a CardTransRequest with the payee, amount, agreement number,
 * password, payment type, memo and arrival time, then executing it. The confirm response or the
 * error is reported to the callback together with the original parameters.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.charge_transfer_withdraw.callback.TransferConfirmCallback;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.request2.CardTransRequest;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPTransConfirm3Resp;
import com.velvilor.wallet.framework.utils.WalletUtils;

public class TransferActionImpl implements TransferAction {
    @Override
    public void transfer(final SPDepositTransferWithdrawParams transferParams, final TransferConfirmCallback transferConfirmCallback) {
        CardTransRequest request = new CardTransRequest();
        // Tags the request with agent info built for the TRANSFER source.
        request.addHeader("bindCardSource", WalletUtils.buildAgentInfo("TRANSFER"));
        request.addParam("payeeLoginName", transferParams.getPayeeLoginName());
        request.addParam("amount", transferParams.getmAmount());
        // Picks the agreement number in three steps: the explicit value if non-empty, else the pay
        // card's if non-empty, else an empty string. For example, explicit "" and card "A1" sends
        // "A1". getPayCard must be non-null whenever the explicit value is empty.
        request.addParam("agreementNo", TextUtils.isEmpty(transferParams.getAgreementNo()) ? (TextUtils.isEmpty(transferParams.getPayCard().agreementNo) ? "" : transferParams.getPayCard().agreementNo) : transferParams.getAgreementNo());
        request.addParam("payPwd", transferParams.getPayPwd());
        request.addParam("paymentType", transferParams.getPaymentType());
        request.addParam("memo", transferParams.getMemo());
        // The arriveTimeType parameter is filled from getPaymentDate.
        request.addParam("arriveTimeType", transferParams.getPaymentDate());
        request.buildNetCall().execute(new GenericNetCallback<SPTransConfirm3Resp>() {

            @Override
            public void onSuccess(@NonNull SPTransConfirm3Resp resp, Object tag) {
                transferConfirmCallback.onTransferConfirmed(transferParams, resp);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                // Login-expired codes return false without notifying the callback. Other errors go
                // to onTransferFailed and return true.
                if (NetResponseCodes.getLoginExpiredCodes().contains(errorInfo.getCode())) {
                    return false;
                }
                transferConfirmCallback.onTransferFailed(errorInfo);
                return true;
            }
        });
    }
}
