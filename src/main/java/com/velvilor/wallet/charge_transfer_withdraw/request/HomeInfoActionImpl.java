/*
 * Queries home info, including payment tools, for one business flow by mapping the action type to
 * a business code. onLoadSuccess is called only when a payment tool came back; otherwise
 * onLoadError is called.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import android.support.annotation.NonNull;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.bizbase.request.QueryInfosRequest;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.charge_transfer_withdraw.callback.HomeCztCallback;
import com.velvilor.wallet.home.bean.SPActionType;

public class HomeInfoActionImpl implements HomeInfoAction {
    @Override
    public void queryHomeInfo(final String actionType, final HomeCztCallback homeCztCallback) {
        // Maps the action string to a biz code. For example, the DEPOSIT action gives "deposit",
        // while null or an unknown action falls through to "DEFAULT_PAY". Because equals is called
        // on the enum's action, a null actionType does not throw.
        final String hasCardWithoutPayPwdAction = SPActionType.DEPOSIT.getAction().equals(actionType)
                ? "deposit" : SPActionType.WITHDRAW.getAction().equals(actionType)
                ? "withdraw" : SPActionType.TRANSFER.getAction().equals(actionType)
                ? "transfer" : "DEFAULT_PAY";
        QueryInfosRequest request = new QueryInfosRequest();
        request.addParam("isNeedPaymentTool", "Y");
        request.addParam("bizCode", hasCardWithoutPayPwdAction);
        request.addParam("merchantNo", "10000");
        request.buildNetCall().execute(new GenericNetCallback<SPHomeCztInfoResp>() {
            @Override
            public void onSuccess(@NonNull SPHomeCztInfoResp resp, Object tag) {
                // 用户可能没有绑定支付工具或者已绑定支付工具
                if (resp.resultObject != null && resp.resultObject.paymentTool != null) {
                    // Without a resultObject and a paymentTool, onLoadError is called instead.
                    homeCztCallback.onLoadSuccess(resp);
                } else {
                    homeCztCallback.onLoadError();
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                // Every network error also ends in onLoadError. Here, though, false is returned,
                // unlike the other actions, which return true after reporting an error.
                homeCztCallback.onLoadError();
                return false;
            }
        });
    }
}
