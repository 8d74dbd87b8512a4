package com.qx.wuji.pms.network;

/**
 * Builds the game server's URL for a service id or action ("04300009", "queryPayOrder", "pms", ...).
 * The program names no host for that server; the system property wuji.server.url gives its base URL.
 */
public class UrlResolver {

    public static String getUrl(String action) {
        return System.getProperty("wuji.server.url", "") + "/" + action;
    }

    public static String resolveUrl(String serviceId) {
        return getUrl(serviceId);
    }
}
