package com.qx.wuji.apps;

/** The version of this mini-app and mini-game runtime. */
public class WujiVersion {
    private static final String VERSION = "1.0.0";

    public static String getVersion() {
        return VERSION;
    }
}
