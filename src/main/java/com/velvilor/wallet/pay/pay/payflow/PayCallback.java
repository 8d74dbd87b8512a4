/*
 * Payment callback that may intercept a result before success handling.
 */
package com.velvilor.wallet.pay.pay.payflow;

/**
 * 支付回调
 */
public interface PayCallback {
    boolean shouldIntercept(Object obj);
    void onSuccess(Object obj);
}
