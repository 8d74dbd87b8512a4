/*
 * Gives the shared network request base the unified-pay path, also public as sOperation.
 */
package com.velvilor.wallet.pay.pay.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class UnifiedPayRequest extends BaseNetRequest {
    public static final String sOperation = "/payment/v3/unifiedpay.htm";

    @Override
    public String getOperation() {
        return sOperation;
    }
}
