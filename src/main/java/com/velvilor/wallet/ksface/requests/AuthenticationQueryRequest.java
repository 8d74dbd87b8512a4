/*
 * Names the authentication-query endpoint path for BaseNetRequest and keeps the base class's
 * encryption setting.
 */
package com.velvilor.wallet.ksface.requests;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class AuthenticationQueryRequest extends BaseNetRequest {
    public static final String sOperation = "/bioassay/v1/authentication/qry.htm";

    @Override
    public String getOperation() {
        return sOperation;
    }
}
