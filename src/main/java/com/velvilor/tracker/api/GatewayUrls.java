package com.velvilor.tracker.api;

public class GatewayUrls {
    /**
     * Both fields are public, static and not final, so any code can replace them at runtime.
     */
    public static String testUrl = "https://gateway-test.payments.example/rdt-gateway/rest/message";
    public static String prodUrl = "https://gateway.payments.example/rdt-gateway/rest/message";
}
