/*
 * Identifies the host application by comparing the running application's package name, ignoring
 * case, with fixed package names. The name is fetched from AppContext on every call, so AppContext
 * must already hold the application.
 */
package com.velvilor.wallet.bizbase.helper;

import com.velvilor.core.app.AppContext;

public final class PackageChecker {
    @SuppressWarnings("deprecation")
    public static boolean isDemoApp() {
        return "com.velvilor.demo".equalsIgnoreCase(AppContext.getInstance().getApplication().getPackageName());
    }
    @SuppressWarnings("deprecation")
    public static boolean isPrimaryHostApp() {
        return "com.snda.wifilocating".equalsIgnoreCase(AppContext.getInstance().getApplication().getPackageName());
    }
    @SuppressWarnings("deprecation")
    public static boolean isSecondaryHostApp() {
        return "com.snda.lantern.wifilocating".equalsIgnoreCase(AppContext.getInstance().getApplication().getPackageName());
    }
    @SuppressWarnings("deprecation")
    public static boolean isChatHostApp() {
        // Three names match here; isOtherChatHostApp below matches the last two of them, so any
        // package it accepts is also accepted by this method.
        String  packageName = AppContext.getInstance().getApplication().getPackageName();
        return  "com.zenmen.palmchat".equalsIgnoreCase(packageName) ||
                "com.zenchat.mobile".equalsIgnoreCase(packageName)  ||
                "com.zenmen.im".equalsIgnoreCase(packageName);
    }

    @SuppressWarnings("deprecation")
    public static boolean isOtherChatHostApp() {
        String  packageName = AppContext.getInstance().getApplication().getPackageName();
        return  "com.zenchat.mobile".equalsIgnoreCase(packageName) ||
                "com.zenmen.im".equalsIgnoreCase(packageName);
    }

}
