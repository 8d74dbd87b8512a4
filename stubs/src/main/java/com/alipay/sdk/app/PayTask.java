package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt). It answers unpaid
 * (resultStatus 6001, the user left the cashier) unless a test's own call sets paymentsSucceed.
 */
public class PayTask {
    /** Set only by a test's own call. */
    public static volatile boolean paymentsSucceed;
    /** The last order string handed in. */
    public static volatile String lastOrder;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrder = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paymentsSucceed ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paymentsSucceed ? "" : "unpaid");
        return result;
    }
}
