package com.qx.wuji.apps;

/**
 * Build switches of the mini-app runtime.
 */
public class AppConfig {
    /** Debug logging of the runtime; off in this build. */
    public static final boolean DEBUG = false;
}
