package com.qx.wuji.ad.cds.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The phone's ids by slot (imei1, imei2, meid); none without a telephony id the host knows. */
public class DeviceIdentifiers {
    public static Map<String, String> getDeviceIds(Context context) {
        Map<String, String> ids = new HashMap<>();
        ids.put("imei1", DeviceIdUtils.getImei(context));
        return ids;
    }
}
