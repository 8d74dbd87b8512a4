/*
 * Lazily creates one process-wide WujiSharedPrefs over a fixed file name. getInstance is
 * synchronized, so concurrent first calls still create it only once.
 */
package com.qx.wuji.apps.storage.sp;

/** The runtime's preferences shared by all mini-apps. */
public class GlobalPrefs extends WujiSharedPrefs {
    private static GlobalPrefs instance;

    private GlobalPrefs() {
        super("wujiapps_global_prefs");
    }

    public static synchronized GlobalPrefs getInstance() {
        if (instance == null) {
            instance = new GlobalPrefs();
        }
        return instance;
    }
}
