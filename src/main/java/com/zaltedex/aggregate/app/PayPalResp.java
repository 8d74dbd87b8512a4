package com.zaltedex.aggregate.app;

import java.io.Serializable;

/**
 * 支付结果: the code, message and extra data that PayCallback.onResult hands on.
 */
public class PayPalResp implements Serializable {
    public int errCode;
    public String errMsg;
    public Object extdata;

    /** A failed payment (-2) with the given message. */
    public static PayPalResp DEFAULT(String errMsg) {
        PayPalResp resp = new PayPalResp();
        resp.errCode = -2;
        resp.errMsg = errMsg;
        return resp;
    }
}
