package com.qx.wuji.apps.wujicore;

import android.preference.PreferenceManager;

import com.qx.wuji.ApplicationHolder;

/**
 * Debug setting: run games on the debug core. Kept in the default SharedPreferences.
 */
public class WujiCoreSettings {
    private static final String KEY = "KEY_DEBUG_WUJI_CORE_ENABLED";

    public static boolean isDebugCoreEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationHolder.getContext()).getBoolean(KEY, false);
    }

    public static void setDebugCoreEnabled(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationHolder.getContext()).edit().putBoolean(KEY, enabled).apply();
    }
}
