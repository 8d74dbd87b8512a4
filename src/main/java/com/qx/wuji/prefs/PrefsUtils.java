/*
 * Keeps four debugger switches as booleans under the keys fps, vConsole, chrome and environment,
 * each false until set, and the signed-in account's uid and name in a separate file. Getters and
 * setters open the file on every call and share nothing else, so they can be called in any order.
 */
package com.qx.wuji.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.qx.wuji.account.AccountInfo;
import com.qx.wuji.account.AccountManager;

/**
 * The debugger's switches, in the "debug_info" file that games DebugFlags reads, and the login info.
 */
public class PrefsUtils {
    private static final String DEBUG_INFO = "debug_info";
    private static final String LOGIN_INFO = "login_info";

    private static SharedPreferences debugInfo(Context context) {
        return context.getSharedPreferences(DEBUG_INFO, Context.MODE_PRIVATE);
    }

    public static boolean getFpsEnabled(Context context) {
        return debugInfo(context).getBoolean("fps", false);
    }

    public static void setFpsEnabled(Context context, boolean enabled) {
        // apply changes the in-memory values at once and writes the file later, so a getter called
        // right after already sees the new value.
        debugInfo(context).edit().putBoolean("fps", enabled).apply();
    }

    public static boolean getVConsoleEnabled(Context context) {
        return debugInfo(context).getBoolean("vConsole", false);
    }

    public static void setVConsoleEnabled(Context context, boolean enabled) {
        debugInfo(context).edit().putBoolean("vConsole", enabled).apply();
    }

    public static boolean getChromeEnabled(Context context) {
        return debugInfo(context).getBoolean("chrome", false);
    }

    public static void setChromeEnabled(Context context, boolean enabled) {
        debugInfo(context).edit().putBoolean("chrome", enabled).apply();
    }

    public static boolean getEnvironmentEnabled(Context context) {
        return debugInfo(context).getBoolean("environment", false);
    }

    public static void setEnvironmentEnabled(Context context, boolean enabled) {
        debugInfo(context).edit().putBoolean("environment", enabled).apply();
    }

    /** Kept by the login page once the account has signed in. */
    public static void setLoginInfo(Context context, AccountInfo accountInfo) {
        // Only uid and name are kept, not the avatar, and accountInfo must not be null.
        context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE).edit()
                .putString("uid", accountInfo.uid).putString("name", accountInfo.name).apply();
    }

    /** Drops the kept login info and signs the account out. */
    public static void clearLoginInfo(Context context) {
        // The stored info is cleared first and unconditionally, so it is gone whatever the logout
        // below reports.
        context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE).edit().clear().apply();
        AccountManager.getInstance().logout(context, new AccountManager.AccountCallback() {
            // The logout result is not looked at; nothing here waits for it or retries.
            @Override
            public void onResult(int type, Object result) {
            }
        });
    }
}
