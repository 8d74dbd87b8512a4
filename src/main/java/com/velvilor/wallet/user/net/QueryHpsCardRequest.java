/*
 * Request type whose getOperation supplies the queryHpsCard path under /deposit; nothing else is
 * overridden.
 */
package com.velvilor.wallet.user.net;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class QueryHpsCardRequest extends BaseNetRequest {

    @Override
    public String getOperation() {
        return "/deposit/queryHpsCard.htm";
    }
}
