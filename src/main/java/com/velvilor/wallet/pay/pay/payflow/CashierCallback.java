package com.velvilor.wallet.pay.pay.payflow;

/**
 * Receives the cashier's answer; onCashierError returns whether the failure was handled.
 */
public interface CashierCallback {
    void onCashierResult(Object response);

    boolean onCashierError(Object error);
}
