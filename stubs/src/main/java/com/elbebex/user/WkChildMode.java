package com.elbebex.user;

/**
 * Stand-in for the host app's child mode switch; this host has no child mode.
 */
public class WkChildMode {
    public static boolean isEnable() {
        return false;
    }
}
