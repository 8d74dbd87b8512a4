package com.qx.wuji.apps.runtime.interfaces;

import com.qx.wuji.apps.pay.callback.PaymentCallback;
import com.qx.wuji.apps.runtime.ActivityTracker;

/** The host's pay configuration: debug mode and the pay platform the cashier is told. */
public interface PayService {
    boolean isDebug();

    /** The name the games read. */
    default boolean isDebugMode() {
        return isDebug();
    }

    String getPayPlatform();

    void requestPayment(ActivityTracker activityTracker, String params, PaymentCallback callback);
}
