/*
 * Network request bound to the authentication-query path; it inherits BaseNetRequest's encryption
 * choice unchanged.
 */
package com.velvilor.wallet.face.net;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class AuthenticationQueryRequest extends BaseNetRequest {
    public static final String sOperation = "/bioassay/v1/authentication/qry.htm";

    @Override
    public String getOperation() {
        return sOperation;
    }
}
