/*
 * Request whose path checks the reset SMS code; SmsVerifyFragment sends it with requestNo, mobile
 * and validCode.
 */
package com.velvilor.wallet.user.net;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class ResetPwdCheckValidCodeRequest extends BaseNetRequest {

    @Override
    public String getOperation() {
        return "/payPwd/resetPwdCheckValidCode.htm";
    }
}
