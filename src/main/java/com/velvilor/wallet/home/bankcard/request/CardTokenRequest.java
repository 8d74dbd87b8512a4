/*
 * Network request whose operation path is the bind-card request token number endpoint.
 */
package com.velvilor.wallet.home.bankcard.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class CardTokenRequest extends BaseNetRequest {

    @Override
    public String getOperation() {
        return "/bindCard/getRequestTokenNo.htm";
    }
}
