/*
 * Network request whose operation path is the two-item real-name authentication endpoint.
 */
package com.velvilor.wallet.home.bankcard.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class RealNameTwoItemsRequest extends BaseNetRequest {

    @Override
    public String getOperation() {
        return "/realname/authentication/twoItems.htm";
    }
}
