/*
 * Listener receiving a payment result object together with its text.
 */
package com.velvilor.wallet.pay.pay.payflow;

/**
 * Pay result listener.
 */
public interface PayResultListener {

    void onResult(Object caseResult, String resultStr);
}
