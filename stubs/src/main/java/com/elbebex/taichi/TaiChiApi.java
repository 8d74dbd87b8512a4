package com.elbebex.taichi;

/**
 * Stand-in for the host app's experiment switch service. No experiment runs here, so every key is in its default
 * group.
 */
public class TaiChiApi {
    public static String getString(String key, String defaultValue) {
        return defaultValue;
    }
}
