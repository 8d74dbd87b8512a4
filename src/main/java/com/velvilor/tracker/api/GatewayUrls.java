package com.velvilor.tracker.api;

public class GatewayUrls {
    /**
     * Both fields are public, static and not final, so any code can replace them at runtime. The
     * system property track.gateway.url, when set, replaces both hosts.
     */
    public static String testUrl = System.getProperty("track.gateway.url", "https://gateway-test.payments.example") + "/rdt-gateway/rest/message";
    public static String prodUrl = System.getProperty("track.gateway.url", "https://gateway.payments.example") + "/rdt-gateway/rest/message";
}
