package com.velvilor.wallet.bizbase.config;

import android.support.annotation.NonNull;

/**
 * Each getter picks the production host, else pre-production, else the test host, so the dev
 * environment also gets the test host. The choice is made on every call, so setEnv takes effect at
 * once. The system properties wallet.gateway.url, wallet.customer.url and wallet.pay.url, when set, point them at
 * another server (e.g. a stand-in on loopback).
 */
public final class ServerUrls {

    @NonNull
    public static String getGatewayUrl() {
        return System.getProperty("wallet.gateway.url", EnvConfig.isProduct() ?
                "https://gateway.wallet.example/wallet-gw" : (
                EnvConfig.isPre() ? "https://pre-gateway.wallet.example/wallet-gw" : "https://test-gateway.wallet.example/wallet-gw"));
    }


    @NonNull
    public static String getCustomerZuulUrl() {
        return System.getProperty("wallet.customer.url", EnvConfig.isProduct() ?
                "https://customer.wallet.example" : (
                EnvConfig.isPre() ? "https://pre-customer.wallet.example" : "https://test-customer.wallet.example"));
    }

    @NonNull
    public static String getPayUrl() {
        return System.getProperty("wallet.pay.url", EnvConfig.isProduct() ?
                "https://pay.wallet.example" : (
                EnvConfig.isPre() ? "https://pre-pay.wallet.example" : "https://test-pay.wallet.example/pay-receive-web"));
    }
}
