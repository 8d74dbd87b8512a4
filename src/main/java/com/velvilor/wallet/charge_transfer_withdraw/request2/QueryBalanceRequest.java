/*
 * Network request that only supplies the wallet balance query path to BaseNetRequest.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request2;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class QueryBalanceRequest extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/wallet/queryBalance.htm";
    }
}
