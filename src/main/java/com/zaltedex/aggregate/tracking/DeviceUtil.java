/*
 * Reads a device identifier and formats timestamps for tracking. getImei checks READ_PHONE_STATE
 * through a ContextCompat class found by reflection, so the code runs with the support library,
 * AndroidX, or neither. Without the permission it returns a random "imei-" UUID. With the
 * permission it returns the telephony IMEI or device id. It returns an empty string when the
 * service is absent or a call throws.
 */
package com.zaltedex.aggregate.tracking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zaltedex.aggregate.core.AggregateLog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 设备工具
 */
public class DeviceUtil {
    /**
     * 获取IMEI
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "imei-" + UUID.randomUUID();
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            if (null != tm) {
                // getImei is available from API 26; older releases use getDeviceId.
                if (Build.VERSION.SDK_INT >= 26) {
                    return tm.getImei();
                } else {
                    return tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns true when neither ContextCompat class is present, or when the reflective lookup or
     * call throws. It returns false only when checkSelfPermission gives a value other than 0
     * (granted), and in that case it logs the manifest line to add.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;

        Class ContextCompat = null;
        try {                                                     //使用support
            // The support library class is tried first and the AndroidX class second.
            ContextCompat = Class.forName("android.support.v4.content.ContextCompat");
        } catch (Exception e) {

        }

        if (ContextCompat == null) {
            try {                                                 //使用androidx
                ContextCompat = Class.forName("androidx.core.content.ContextCompat");
            } catch (Exception e) {

            }
        }

        if (ContextCompat == null) {                              //没有ContextCompat类 就代表没有使用
            return true;
        } else {                                                  //已经使用了ContextCompat
            try {
                Method checkSelfPermission = ContextCompat.getMethod("checkSelfPermission", new Class[]{Context.class, String.class});
                Object PERMISSION_GRANTED = checkSelfPermission.invoke(null, new Object[]{context, permission});

                if (((Integer) PERMISSION_GRANTED) != 0) {
                    AggregateLog.debug("sdp_aggregate: %s", "You can fix this " +
                            "by adding the following to your AndroidManifest.xml file:\n" +
                            "<uses-permission android:name=\"" + permission + "\" />");

                } else {
                    result = true;
                }
            } catch (Exception e) {
                AggregateLog.debug("sdp_aggregate: %s", e.toString());
                result = true; //没有找到该方法，我们无条件允许他执行
            }
        }
        return result;
    }

    public static String formatTimestamp(long timestampMillis) {
        return formatTime(timestampMillis, "yyyy-MM-dd HH:mm:ss:SSS");
    }

    /**
     * Values below 1e12 are treated as seconds and multiplied by 1000; for example, 1700000000
     * becomes 1700000000000 ms. Formatting uses the default locale and time zone.
     */
    public static String formatTime(long t, String pattern) {
        Date d = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        d.setTime(t < 1000000000000l ? t * 1000l : t);
        return formatter.format(d);
    }
}
