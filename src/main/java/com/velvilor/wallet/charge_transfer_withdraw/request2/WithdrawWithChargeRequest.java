/*
 * Network request for the with-charge withdrawal path; sOperation lets other code read the path
 * without an instance.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request2;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class WithdrawWithChargeRequest extends BaseNetRequest {
    public static final String sOperation = "/withdraw/v3/withCharge.htm";

    @Override
    public String getOperation() {
        return sOperation;
    }
}
