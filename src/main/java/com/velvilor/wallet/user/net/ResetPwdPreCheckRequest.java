/*
 * Request whose path is the reset pre-check; SmsVerifyFragment sends it with agreement, cert, card
 * and mobile when get-code is tapped.
 */
package com.velvilor.wallet.user.net;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class ResetPwdPreCheckRequest extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/payPwd/resetPwdPreCheck.htm";
    }
}
