/*
 * Gives the shared network request base the unified-pay authorize path, which is also public as
 * sOperation.
 */
package com.velvilor.wallet.pay.pay.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class AuthorizeRequest extends BaseNetRequest {
    public static final String sOperation = "/payment/v3/unifiedpay/authorize.htm";

    @Override
    public String getOperation() {
        return sOperation;
    }
}
