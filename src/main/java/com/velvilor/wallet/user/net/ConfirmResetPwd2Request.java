/*
 * Request type whose getOperation supplies the confirmResetPwd2 path under /payPwd; nothing else
 * is overridden.
 */
package com.velvilor.wallet.user.net;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class ConfirmResetPwd2Request extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/payPwd/confirmResetPwd2.htm";
    }
}
