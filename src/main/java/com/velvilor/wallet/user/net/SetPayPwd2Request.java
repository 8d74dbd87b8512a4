/*
 * Request type whose getOperation supplies the setPayPwd2 path under /hps; nothing else is
 * overridden.
 */
package com.velvilor.wallet.user.net;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class SetPayPwd2Request extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/hps/setPayPwd2.htm";
    }
}
