/*
 * Reads the fps, vConsole and chrome debug switches from the private "debug_info" preferences. It
 * exposes them as static constants, along with two copies of the build debug flag.
 */
package com.qx.wuji.games.runtime;

import android.content.Context;

import com.qx.wuji.apps.AppConfig;
import com.qx.wuji.apps.runtime.AppPathManager;

public class DebugFlags {
    /**
     * These three values are computed once, at class initialization, from the application context,
     * so they keep whatever was stored when the class first loaded. Call the is... methods to see
     * later preference changes. A null context here would make class initialization fail with an
     * exception.
     */
    public static final boolean fpsEnabled = isFpsEnabled(AppPathManager.getAppContext());
    public static final boolean chromeEnabled = isChromeEnabled(AppPathManager.getAppContext());
    public static final boolean vConsoleEnabled = isVConsoleEnabled(AppPathManager.getAppContext());
    public static final boolean debugLogEnabled = AppConfig.DEBUG;
    public static final boolean debugBuildEnabled = AppConfig.DEBUG;

    public static boolean isFpsEnabled(Context context) {
        // Every flag defaults to false when unset.
        return context.getSharedPreferences("debug_info", Context.MODE_PRIVATE).getBoolean("fps", false);
    }

    public static boolean isVConsoleEnabled(Context context) {
        return context.getSharedPreferences("debug_info", Context.MODE_PRIVATE).getBoolean("vConsole", false);
    }

    public static boolean isChromeEnabled(Context context) {
        return context.getSharedPreferences("debug_info", Context.MODE_PRIVATE).getBoolean("chrome", false);
    }
}
