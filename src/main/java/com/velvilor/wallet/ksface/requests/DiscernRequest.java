/*
 * Names the discern endpoint path for BaseNetRequest and, like AuthenticationRequest, returns
 * false from isReqNeedEncrypt.
 */
package com.velvilor.wallet.ksface.requests;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class DiscernRequest extends BaseNetRequest {
    public static final String sOperation = "/bioassay/v1/discern.htm";

    @Override
    public String getOperation() {
        return sOperation;
    }

    @Override
    protected boolean isReqNeedEncrypt() {
        return false;
    }
}
