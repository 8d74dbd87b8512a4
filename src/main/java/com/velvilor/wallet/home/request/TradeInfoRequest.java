/*
 * Names the "/query/queryTradeInfoV2.htm" operation, leaving all other request behaviour to
 * BaseNetRequest.
 */
package com.velvilor.wallet.home.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class TradeInfoRequest extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/query/queryTradeInfoV2.htm";
    }
}
