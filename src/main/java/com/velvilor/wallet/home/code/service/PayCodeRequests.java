/*
 * Builds and sends the pay-code network requests. Each method adds its parameters, sets a tag
 * naming the call, and enqueues it with a GenericNetCallback. On success, the response and tag go
 * to the given CodeHandler's handle. On error, the ErrorInfo and tag go to canHandle, and its
 * result is ignored. The tag (BATCH_CODE, QUERY_INFO, CODE_STATUS, SHOW_CODE or QUERY_CODE_STATUS)
 * reaches the handler with every result.
 */
package com.velvilor.wallet.home.code.service;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.bizbase.request.QueryInfosRequest;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.home.code.handler.CodeHandler;
import com.velvilor.wallet.home.code.request.SPBatchPayCodeReq;
import com.velvilor.wallet.home.code.request.SPPayCodeAuthReq;
import com.velvilor.wallet.home.code.request.SPPayCodeShowReq;
import com.velvilor.wallet.home.code.request.SPPayCodeStatusReq;
import com.velvilor.wallet.home.code.response.SPBatchPayCodeResp;
import com.velvilor.wallet.home.code.response.SPPayCodeAuthResp;
import com.velvilor.wallet.home.code.response.SPPayCodeShowResp;
import com.velvilor.wallet.home.code.response.SPPayCodeStatusResp;

public class PayCodeRequests {

    /**
     * Only this call is tied to an activity. Starting the request dismisses the loading dialog,
     * and cancelling it clears the activity's dialogs.
     */
    public static void queryBatchPayCodes(final BaseActivity activity, String coordinate, final CodeHandler handler) {
        SPBatchPayCodeReq request = new SPBatchPayCodeReq();
        request.addParam("coordinate", coordinate);
        request.setTag("BATCH_CODE");
        request.buildNetCall().enqueue(new GenericNetCallback<SPBatchPayCodeResp>() {
            @Override
            public void onSuccess(@NonNull SPBatchPayCodeResp resp, Object tag) {

                handleBatchPayCodes(resp, tag);
            }

            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
                activity.dismissLoadingDialog();
            }

            public void handleBatchPayCodes(@NonNull SPBatchPayCodeResp resp, Object tag) {
                handler.handle(resp, tag);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {

                handler.canHandle(errorInfo, tag);

                // This is the only error callback here that returns false; the other four return
                // true. What the base callback does with each value is decided in
                // GenericNetCallback.
                return false;
            }

            @Override
            public void onCancel(Object tag) {
                super.onCancel(tag);
                activity.clearDialogs();
            }
        });
    }

    public static void queryCztInfo(boolean isNeedPaymentTool, final CodeHandler handler) {
        QueryInfosRequest queryInfosRequest = new QueryInfosRequest();
        if (isNeedPaymentTool) {
            // When payment tools are requested, the merchant number falls back to 10000 if
            // PayInfoHolder has none, and bizCode PQR_CODE is added. Otherwise only
            // isNeedPaymentTool=N is sent.
            queryInfosRequest.addParam("merchantNo", TextUtils.isEmpty(com.velvilor.wallet.pay.bean.PayInfoHolder.getInstance().getMerchantNo()) ? "10000" : com.velvilor.wallet.pay.bean.PayInfoHolder.getInstance().getMerchantNo());
            queryInfosRequest.addParam("bizCode", "PQR_CODE");
            queryInfosRequest.addParam("isNeedPaymentTool", "Y");
        } else {
            queryInfosRequest.addParam("isNeedPaymentTool", "N");
        }

        queryInfosRequest.setTag("QUERY_INFO");
        queryInfosRequest.buildNetCall().enqueue(new GenericNetCallback<SPHomeCztInfoResp>() {
            @Override
            public void onSuccess(@NonNull SPHomeCztInfoResp response, Object tag) {
                handleCztInfo(response, tag);
            }

            public void handleCztInfo(@NonNull SPHomeCztInfoResp spHomeQRCodeInfo, Object tag) {
                handler.handle(spHomeQRCodeInfo, tag);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {

                handler.canHandle(errorInfo, tag);

                return true;
            }
        });
    }

    public static void queryCodeStatus(String coordinate, String status, final CodeHandler handler) {
        SPPayCodeStatusReq request = new SPPayCodeStatusReq();
        // The coordinate argument is sent under the key password, not coordinate.
        request.addParam("password", coordinate);
        request.addParam("status", status);
        request.setTag("CODE_STATUS");
        request.buildNetCall().enqueue(new GenericNetCallback<SPPayCodeStatusResp>() {
            @Override
            public void onSuccess(@NonNull SPPayCodeStatusResp codeStatus, Object tag) {

                handleCodeStatus(codeStatus, tag);
            }

            public void handleCodeStatus(@NonNull SPPayCodeStatusResp codeStatus, Object tag) {
                handler.handle(codeStatus, tag);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {

                handler.canHandle(errorInfo, tag);

                return true;
            }
        });
    }

    public static void showPayCode(String batchNo, String coordinate, String payCode, final CodeHandler handler) {
        SPPayCodeShowReq request = new SPPayCodeShowReq();
        // batchNo, coordinate and payCode are added unchanged, and the reply reaches the handler
        // tagged SHOW_CODE.
        request.addParam("batchNo", batchNo);
        request.addParam("coordinate", coordinate);
        request.addParam("payCode", payCode);
        request.setTag("SHOW_CODE");
        request.buildNetCall().enqueue(new GenericNetCallback<SPPayCodeShowResp>() {
            @Override
            public void onSuccess(@NonNull SPPayCodeShowResp showCode, Object tag) {

                handleShowCode(showCode, tag);
            }

            public void handleShowCode(@NonNull SPPayCodeShowResp showCode, Object tag) {
                handler.handle(showCode, tag);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                handler.canHandle(errorInfo, tag);
                return true;
            }
        });
    }

    public static void queryCodeAuth(String authType, final CodeHandler codeHandler) {
        SPPayCodeAuthReq request = new SPPayCodeAuthReq();
        // The authType argument travels under the key authCode. Its tag, QUERY_CODE_STATUS,
        // differs from the CODE_STATUS tag of queryCodeStatus, so the two status calls reach
        // handlers under separate tags.
        request.addParam("authCode", authType);
        request.setTag("QUERY_CODE_STATUS");
        request.buildNetCall().enqueue(new GenericNetCallback<SPPayCodeAuthResp>() {
            @Override
            public void onSuccess(@NonNull SPPayCodeAuthResp resp, Object tag) {

                handleCodeAuth(resp, tag);
            }

            public void handleCodeAuth(@NonNull SPPayCodeAuthResp resp, Object tag) {
                codeHandler.handle(resp, tag);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                codeHandler.canHandle(errorInfo, tag);
                return true;
            }
        });
    }

}
