/*
 * Request type whose getOperation supplies the modifyPwd2 path under /payPwd; nothing else
 * changes.
 */
package com.velvilor.wallet.user.net;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class ModifyPwd2Request extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/payPwd/modifyPwd2.htm";
    }
}
