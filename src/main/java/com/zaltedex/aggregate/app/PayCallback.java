/*
 * Receives one pay result as a code, a message and optional extra data.
 */
package com.zaltedex.aggregate.app;

//支付结果回调通知
public interface PayCallback {
     void onResult(int errCode, String errMsg, Object extdata);
}
