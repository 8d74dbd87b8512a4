/*
 * Reads the active network through the ConnectivityManager of the application from AppContext and
 * reports availability, connection state and a type label. It also derives a carrier label from an
 * IMSI prefix and opens the dialer. getNetworkTypeName and getNetType both derive from
 * getNetworkType, so changing its strings changes all three.
 */
package com.velvilor.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velvilor.core.app.AppContext;

/** The device's network state, read through the application context. */
public final class NetworkUtil {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both give null, which each caller below treats
        // as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** "WIFI", the mobile generation ("2G", "3G", "4G", "5G"), "MOBILE" or "NONE". */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        // A network that is not yet connected, for example one still connecting, counts as NONE
        // even while it is the active one.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any non-Wi-Fi connection is classed by its mobile subtype; an unlisted subtype, such as
        // HSDPA, falls through to MOBILE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    public static String getNetworkTypeName() {
        return getNetworkType();
    }

    public static String getNetType() {
        // For example, WIFI becomes wifi and 4G becomes 4g.
        return getNetworkType().toLowerCase();
    }

    /** The carrier named by the SIM's IMSI prefix; "" when unknown. */
    public static String getOperatorName(String imsi) {
        if (TextUtils.isEmpty(imsi)) {
            return "";
        }
        // Prefixes are tested in order with startsWith, so an IMSI beginning 46007 matches the
        // first group, while one beginning 46004 matches none and gives the empty string.
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
            return "中国移动";
        }
        if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
            return "中国联通";
        }
        if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
            return "中国电信";
        }
        return "";
    }

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void callPhone(String phone, Activity activity, int requestCode) {
        // ACTION_DIAL needs no call permission, and the outcome returns to the activity's
        // onActivityResult under requestCode.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivityForResult(intent, requestCode);
    }
}
