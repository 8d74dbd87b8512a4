package com.velvilor.wallet.home.code.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

/**
 * Sets or reads the payment code's status (password, status).
 */
public class SPPayCodeStatusReq extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/payCode/status.htm";
    }
}
