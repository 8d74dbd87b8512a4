/*
 * Holds an app id in a static field, so every instance that getInstance returns reads and writes
 * the same value.
 */
package com.zaltedex.aggregate.core;

public class AppConfig {
    public static boolean debugMode = false;
    private static String APP_ID;
    public static AppConfig getInstance(){
        return new AppConfig();
    }

    public void setAppId(String appId) {
        this.APP_ID = appId;
    }

    public String getAppId()
    {
        return this.APP_ID;
    }
}
