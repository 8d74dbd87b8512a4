/*
 * Network request for the delayed-transfer query path, with its host type overridden to return 1.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request2;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class DelayTransferQueryRequest extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/api/v1/delayTransfer/qry";
    }

    @Override
    protected int getHostType() {
        return 1;
    }
}
