/*
 * Supplies device descriptors for analytics records: a carrier label chosen from the prefix of a
 * DeviceInfo2 value, and the screen size as "short*long" pixels. getScreenSize relies on
 * getSortedScreenSize, which reads non-compat DisplayMetrics fields through readMetricsField when
 * the app lacks the density-support flag.
 */
package com.velvilor.wallet.framework.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velvilor.wallet.bizbase.other.DeviceInfo2;

import java.lang.reflect.Field;

public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * 获取运营商名称
     */
    public static String getOperatorName(Context context) {
        String nameString = "";
        String IMSI = DeviceInfo2.getInstance().getDeviceModel();
        if (IMSI != null) {
            // Prefix matching picks one of three fixed carrier labels. Any other value, and null,
            // gets the fallback label, so the result is never null or empty.
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
                    || IMSI.startsWith("46007") || IMSI.startsWith("46020")) {
                nameString = "中国移动";
            } else if (IMSI.startsWith("46001") || IMSI.startsWith("46009")
                    || IMSI.startsWith("46006")) {
                nameString = "中国联通";
            } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005") || IMSI.startsWith("46011")) {
                nameString = "中国电信";
            } else {
                nameString = "其他";
            }
        } else {
            nameString = "其他";

        }
        return nameString;
    }


    public static String getScreenSize(Context context) {
        int[] data = getSortedScreenSize(context);
        return data[0] + "*" + data[1];
    }

    /**
     * Gets the screen size.
     *
     * @param context the context
     * @return int []
     */

    public static int[] getSortedScreenSize(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // This runs only when the app's flags lack FLAG_SUPPORTS_SCREEN_DENSITIES; otherwise the
        // plain widthPixels and heightPixels stand.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) == 0) {

            screenWidth = readMetricsField(dm, "noncompatWidthPixels");
            screenHeight = readMetricsField(dm, "noncompatHeightPixels");
        }
        // readMetricsField returns -1 on any failure. If either read fails, both sides fall back
        // to the plain metrics, so width and height never come from mixed sources.
        if (screenWidth == -1 || screenHeight == -1) {
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        }
        int[] size = new int[2];
        // Orders by size so index 0 is the shorter side, e.g. 1920 by 1080 becomes [1080, 1920]
        // and getScreenSize returns "1080*1920".
        if (screenWidth > screenHeight) {

            size[0] = screenHeight;
            size[1] = screenWidth;
        } else {
            size[0] = screenWidth;
            size[1] = screenHeight;
        }
        return size;
    }

    private static int readMetricsField(DisplayMetrics metrics, String key) {
        int ret = -1;
        try {
            Class<DisplayMetrics> clazz = DisplayMetrics.class;
            Field field = clazz.getDeclaredField(key);
            field.setAccessible(true);
            ret = field.getInt(metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
