/*
 * Request type for the first AML certification step; getOperation returns its v4 submit path.
 */
package com.velvilor.wallet.user.net;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class AmlCertStep1Request extends BaseNetRequest {


    @Override
    public String getOperation() {
        return "/aml/v4/certSubmitStep1.htm";
    }
}
