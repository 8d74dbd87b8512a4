package com.zennora.open.xpay;

import android.content.Context;
import android.os.Build;

/** The device's brand and model, as the cashier's page is told them. */
class DeviceInfo2 {
    static String getBrandModel(Context context) {
        return Build.BRAND + " " + Build.MODEL;
    }
}
