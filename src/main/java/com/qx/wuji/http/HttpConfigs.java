/*
 * Supplies HTTP setup hooks, returning a new do-nothing instance on each call.
 */
package com.qx.wuji.http;

public class HttpConfigs {

    public static HttpInitializer getConfig() {
        return new HttpInitializer.NoOp();
    }
}
