/*
 * Network request for the with-charge withdrawal receive-order path, kept in the public constant
 * sOperation.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request2;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class WithdrawReceiveOrderRequest extends BaseNetRequest {
    public static final String sOperation = "/withdraw/v3/withCharge/receiveOrder.htm";

    @Override
    public String getOperation() {
        return sOperation;
    }
}
