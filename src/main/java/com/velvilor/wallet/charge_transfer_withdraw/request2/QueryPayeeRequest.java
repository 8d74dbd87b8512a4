/*
 * Network request that only supplies the payee query path to BaseNetRequest.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request2;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class QueryPayeeRequest extends BaseNetRequest {

    @Override
    public String getOperation() {
        return "/trans/queryPayee.htm";
    }

}
