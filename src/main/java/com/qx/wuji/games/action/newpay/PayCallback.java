/*
 * Contract through which PayManager reports payment results, cashier errors and completion.
 */
package com.qx.wuji.games.action.newpay;

public interface PayCallback {
    void onPayResult(String code, String msg, boolean fromRealPay);

    void onCashierError(String errorCode, String msg);

    void onComplete();
}
