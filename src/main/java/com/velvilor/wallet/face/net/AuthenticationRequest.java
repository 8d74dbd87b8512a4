/*
 * Network request bound to the authentication path; overriding isReqNeedEncrypt to return false
 * marks it for BaseNetRequest as not needing encryption.
 */
package com.velvilor.wallet.face.net;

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
