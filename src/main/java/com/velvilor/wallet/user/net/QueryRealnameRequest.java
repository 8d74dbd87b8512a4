/*
 * Request type whose getOperation supplies the real-name authentication query path; nothing else
 * is overridden.
 */
package com.velvilor.wallet.user.net;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class QueryRealnameRequest extends BaseNetRequest {

    @Override
    public String getOperation() {
        return "/realname/authentication/query.htm";
    }
}
