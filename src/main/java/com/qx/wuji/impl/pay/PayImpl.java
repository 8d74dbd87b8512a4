/*
 * PayService that reports the app's debug flag and picks a payment platform name from the host
 * package name.
 */
package com.qx.wuji.impl.pay;

import com.qx.wuji.apps.AppConfig;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.pay.callback.PaymentCallback;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.runtime.interfaces.PayService;

public class PayImpl implements PayService {

    @Override
    public boolean isDebug() {
        return AppConfig.DEBUG;
    }

    @Override
    public String getPayPlatform() {
        // Only an exact match with this one package name yields WIFI_FAST. Any other package,
        // including one with an added suffix, gets WIFI.
        if ("com.snda.lantern.wifilocating".equals(AppPathManager.getAppContext().getPackageName())) {
            return "WIFI_FAST";
        } else {
            return "WIFI";
        }
    }

    @Override
    public void requestPayment(ActivityTracker activityTracker, String params, PaymentCallback callback) {
    }
}
