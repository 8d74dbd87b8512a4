/*
 * Host helpers: the version name, a debug flag kept in the debug_info preferences, wiping the
 * games' user files and the web views' cookies and storage, the app key and today's date. All but
 * getVersionName take their context from ApplicationHolder.getContext().
 */
package com.qx.wuji.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import com.qx.wuji.ApplicationHolder;

import java.io.File;

public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not found gives an empty name rather than an exception.
            return "";
        }
    }

    public static boolean isAdEnvironmentEnabled() {
        // False until the flag has been written.
        return ApplicationHolder.getContext().getSharedPreferences("debug_info", Context.MODE_PRIVATE)
                .getBoolean("adEnvironment", false);
    }

    public static void setAdEnvironmentEnabled(boolean enabled) {
        // apply makes the new value visible to the next read at once and writes the file in the
        // background.
        ApplicationHolder.getContext().getSharedPreferences("debug_info", Context.MODE_PRIVATE).edit()
                .putBoolean("adEnvironment", enabled).apply();
    }

    /** Deletes the games' user storage (the "user" path the game runtime is given). */
    public static void clearGameData() {
        delete(new File(ApplicationHolder.getContext().getFilesDir(), "user"));
    }

    public static void clearWebCache() {
        // Null asks for no completion callback; deleteAllData then clears all Web Storage data.
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
    }

    /** The host's app key: its package name. */
    public static String getAppKey() {
        return ApplicationHolder.getContext().getPackageName();
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are deleted first because File.delete removes only an empty directory.
        file.delete();
    }

    /** Today's date, e.g. 2024-05-01. */
    public static String getCurrentDate() {
        // Locale.US keeps the digits ASCII; the day follows the device's default time zone.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    }
}
