/*
 * Answers two device questions for the tracker: whether any network is connected, and the best
 * last-known location. getInstance returns one shared helper created lazily by the nested Holder
 * class on first use. getLocation checks location permissions, then tries the GPS provider's last
 * fix and falls back to the network provider, which also gets a single-update request with a
 * listener whose callbacks do nothing.
 */
package com.zaltedex.aggregate.tracking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.List;

import com.zaltedex.aggregate.core.AggregateLog;

/**
 * 位置服务助手
 *
 */
public class LocationHelper {

    /**
     * INSTANCE is created when getInstance first touches Holder.
     */
    private static class Holder {
        private static final LocationHelper INSTANCE = new LocationHelper();
    }

    public static LocationHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 判断网络是否打开
     */
    public static boolean isNetworkAvailable(Context context) {
        // 获取手机所有连接管理对象
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        // Scans every reported network and stops at the first CONNECTED one; a null manager or
        // array yields false.
        if (manager != null) {
            // 获取NetworkInfo对象
            NetworkInfo[] networkinfo = manager.getAllNetworkInfo();
            if (networkinfo != null) {
                // 循环判断是否网络
                for (NetworkInfo info : networkinfo) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                        break;
                    }
                }
            }
        }
        AggregateLog.verbose("NetUtils", "isNetworkAvailable " + isConnected);
        return isConnected;
    }

    Location getLocation(Context context) {
        // Since && binds tighter than ||, the test reads (API 23+ and fine denied) or coarse
        // denied. Example: on API 21 with coarse granted and fine denied the lookup runs; on API
        // 23 with fine denied it is skipped and null returned.
        Location location = null;
        // 粗略定位权限在任何系统版本上都会检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AggregateLog.verbose("NetUtils: %s", "未开启网络权限 ");
        } else {
            location = getGpsLocation(context);
        }
        return location;
    }

    /**
     * 通过GPS获取当前位置
     *
     */
    @SuppressLint("MissingPermission")
    private Location getGpsLocation(Context context) {
        String locationService = Context.LOCATION_SERVICE;
        Location location = null;
        // GPS is tried only with a manager and an enabled GPS provider; a missing last GPS fix or
        // a disabled provider falls back to the network provider.
        LocationManager locationManager = (LocationManager) context.getSystemService(locationService);
        //用Gps获取当前位置
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                //用网络获取当前位置
                location = getNetworkLocation(context);
            }
        } else {
            //用网络获取当前位置
            location = getNetworkLocation(context);
        }
        return location;
    }

    @SuppressLint("MissingPermission")
    private Location getNetworkLocation(Context context) {
        String locationService = Context.LOCATION_SERVICE;
        Location location;
        LocationManager locationManager = (LocationManager) context.getSystemService(locationService);
        List<String> providers = locationManager.getAllProviders();
        // A single update is requested, only when the network provider exists and is enabled.
        if (providers.contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The update goes to locationListener; the value returned comes from
            // getLastKnownLocation straight after the request and may be null.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
        }
        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location;
    }

    /**
     * Listener given to requestSingleUpdate; every callback is empty, so delivered updates are
     * discarded.
     */
    private android.location.LocationListener locationListener = new android.location.LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {

        }
    };
}
