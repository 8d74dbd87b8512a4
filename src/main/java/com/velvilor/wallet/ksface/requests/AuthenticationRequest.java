/*
 * Names the authentication endpoint path for BaseNetRequest and returns false from
 * isReqNeedEncrypt, overriding the base choice for this request.
 */
package com.velvilor.wallet.ksface.requests;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class AuthenticationRequest extends BaseNetRequest {
    public static final String sOperation = "/bioassay/v1/authentication.htm";

    @Override
    public String getOperation() {
        return sOperation;
    }

    @Override
    protected boolean isReqNeedEncrypt() {
        return false;
    }
}
