/*
 * Runs the pre-withdraw step by sending the card agreement number and amount in a
 * WithdrawReceiveOrderRequest. The response is handed to the callback with the original
 * parameters. Unlike deposit and transfer, no payment password or bindCardSource header is sent.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.charge_transfer_withdraw.callback.PreWithdrawCallback;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.request2.WithdrawReceiveOrderRequest;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPPreWithdrawResp;

public class PreWithdrawActionImpl implements PreWithdrawAction {
    @Override
    public void preWithdraw(final SPDepositTransferWithdrawParams bindcardParams, final PreWithdrawCallback preWithdrawCallback) {
        WithdrawReceiveOrderRequest request=new WithdrawReceiveOrderRequest();
        // A null or empty explicit agreement number falls back to the pay card's number, so the
        // pay card must not be null in that case.
        request.addParam("agreementNo", TextUtils.isEmpty(bindcardParams.getAgreementNo()) ? bindcardParams.getPayCard().agreementNo : bindcardParams.getAgreementNo() );
        request.addParam("amount",bindcardParams.getmAmount());
        request.buildNetCall().execute(new GenericNetCallback<SPPreWithdrawResp>() {

            @Override
            public void onSuccess(@NonNull SPPreWithdrawResp resp, Object tag) {
                preWithdrawCallback.onPreWithdrawSuccess(bindcardParams,resp);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                // Login-expired codes return false with no callback. All other errors reach
                // onPreWithdrawFailure and return true.
                if (NetResponseCodes.getLoginExpiredCodes().contains(errorInfo.getCode())) {
                    return false;
                }
                preWithdrawCallback.onPreWithdrawFailure(errorInfo);
                return true;
            }
        });
    }
}
