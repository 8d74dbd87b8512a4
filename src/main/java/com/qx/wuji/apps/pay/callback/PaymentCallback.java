package com.qx.wuji.apps.pay.callback;

/** Receives the outcome of a payment the host takes on. */
public interface PaymentCallback {
}
