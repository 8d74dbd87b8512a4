/*
 * Single no-argument callback for reporting that a payment result has arrived.
 */
package com.velvilor.wallet.pay.business;

public interface PayResultListener {
    void onResult();
}
