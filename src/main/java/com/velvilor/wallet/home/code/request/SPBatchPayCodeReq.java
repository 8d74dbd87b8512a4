package com.velvilor.wallet.home.code.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

/**
 * Asks for a batch of payment codes (coordinate).
 */
public class SPBatchPayCodeReq extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/payCode/batchQuery.htm";
    }
}
