package com.velvilor.wallet.home.code.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

/**
 * Polls the payment made with the shown code (authCode).
 */
public class SPPayCodeAuthReq extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/payCode/queryAuth.htm";
    }
}
