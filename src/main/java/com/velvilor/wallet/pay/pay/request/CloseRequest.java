/*
 * Network request whose operation is the payment close path, returned as a literal.
 */
package com.velvilor.wallet.pay.pay.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class CloseRequest extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/payment/close.htm";
    }
}
