/*
 * Network request for the delayed-transfer set path; getHostType returns 1 and is widened to
 * public.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request2;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class DelayTransferSetRequest extends BaseNetRequest {
    @Override
    public int getHostType() {
        return 1;
    }

    @Override
    public String getOperation() {
        return "/api/v1/delayTransfer/set";
    }
}
