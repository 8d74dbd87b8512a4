package com.qx.wuji.apps.runtime;

/**
 * The runtime's registry of host services; it holds only what its callers use so far.
 */
public class AppPathManager {
    private static final AppPathManager INSTANCE = new AppPathManager();

    /** The scheme that opens a mini-game in this host. */
    private final String scheme = "wujigame";

    public static AppPathManager getInstance() {
        return INSTANCE;
    }

    public String getScheme() {
        return scheme;
    }
}
