/*
 * Reads device, network, carrier and app-version facts from Android system services for ad
 * requests. Missing values become empty strings or 0 rather than null. getMcc and getMnc share one
 * private reader of the network operator code.
 */
package com.qx.wuji.ad.cds.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/** The device and app facts that an ad request carries. */
public class DeviceInfoUtils {
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // An unreadable package entry gives 0 here and "" in getVersionName.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** "w" on Wi-Fi, "g" on mobile data, "" offline. */
    public static String getNetModel(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Any connected type other than Wi-Fi, ethernet included, is reported as "g".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "w" : "g";
    }

    public static String getLac(Context context) {
        return "";
    }

    public static String getCid(Context context) {
        return "";
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from Settings becomes "", so the request never carries null for this id.
        return id == null ? "" : id;
    }

    private static String operator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getNetworkOperator();
        // A missing telephony service or a null operator gives "", so getMcc and getMnc never see
        // null.
        return op == null ? "" : op;
    }

    public static String getMcc(Context context) {
        String op = operator(context);
        // The operator code is the MCC's three digits followed by the MNC. For example, "12345"
        // gives MCC "123" and MNC "45", while a code of three characters or fewer gives an empty
        // MNC.
        return op.length() >= 3 ? op.substring(0, 3) : "";
    }

    public static String getMnc(Context context) {
        String op = operator(context);
        return op.length() > 3 ? op.substring(3) : "";
    }

    public static String getIsp(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        // The carrier's display name from TelephonyManager; null maps to "".
        return name == null ? "" : name;
    }

    public static int getOsApiLevel() {
        // The API level as an int, e.g. 28 on Android 9.
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceVendor() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceVersion() {
        return Build.MODEL;
    }
}
