/*
 * Reads and writes one debug flag in the app's default SharedPreferences. A read returns false
 * until the key has been written.
 */
package com.qx.wuji.apps.settings.auth;

import android.preference.PreferenceManager;

import com.qx.wuji.ApplicationHolder;

/**
 * Debug setting: ask for authorization every time. Kept in the default SharedPreferences.
 */
public class ForceAuthSettings {
    private static final String KEY = "KEY_DEBUG_FORCE_AUTH_ENABLED";

    public static boolean isForceAuthEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationHolder.getContext()).getBoolean(KEY, false);
    }

    public static void setForceAuthEnabled(boolean enabled) {
        // apply() writes to disk in the background, but the in-memory value is seen by
        // isForceAuthEnabled at once.
        PreferenceManager.getDefaultSharedPreferences(ApplicationHolder.getContext()).edit().putBoolean(KEY, enabled).apply();
    }
}
