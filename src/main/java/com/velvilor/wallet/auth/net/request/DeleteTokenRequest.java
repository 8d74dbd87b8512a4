/*
 * Request type that adds no fields of its own and only supplies its operation path on the server.
 */
package com.velvilor.wallet.auth.net.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class DeleteTokenRequest extends BaseNetRequest {

    @Override
    public String getOperation() {
        return "/thirdLogin/deleteToken.htm";
    }
}
