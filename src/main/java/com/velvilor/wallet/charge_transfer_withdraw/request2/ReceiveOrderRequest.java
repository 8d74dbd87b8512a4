/*
 * Network request for the deposit receive-order path, also published as the public constant
 * sOperation.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request2;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class ReceiveOrderRequest extends BaseNetRequest {
    public static final String sOperation = "/deposit/v3/receiveOrder.htm";

    @Override
    public String getOperation() {
        return sOperation;
    }
}
