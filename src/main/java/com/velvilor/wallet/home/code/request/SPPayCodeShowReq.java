package com.velvilor.wallet.home.code.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

/**
 * Reports a payment code as shown (batchNo, coordinate, payCode).
 */
public class SPPayCodeShowReq extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/payCode/show.htm";
    }
}
