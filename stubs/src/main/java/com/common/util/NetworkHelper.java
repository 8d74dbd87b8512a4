package com.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.qx.wuji.ApplicationHolder;

/** Stand-in for the host app's network helpers: a toast, and whether the device is on mobile data. */
public class NetworkHelper {
    public static void showToast(String text) {
        Toast.makeText(ApplicationHolder.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
