/*
 * Process-wide singleton that starts the cashier activity and relays pay statuses to one
 * registered callback. openCashier puts the order and mode into intent extras read by
 * SwanWebViewActivity.onCreate. The activity and the JavaScript bridge call notifyPayResult for
 * both lifecycle events and results. The debug flag is mirrored into XPayLog and read when scripts
 * are injected.
 */
package com.zennora.open.xpay;

import android.app.Activity;
import android.content.Intent;

public class XPayH5 {
    private static final XPayH5 INSTANCE = new XPayH5();

    /**
     * Copied into the wallet parameters by XPayJsBridge.initWalletSdk.
     */
    private String platformName = "WIFI_FAST";
    private PayCallback payCallback;
    private boolean debugMode = false;

    private XPayH5() {
        XPayLog.debug("xpay version:" + getVersion());
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String pFlatFormName) {
        this.platformName = pFlatFormName;
    }

    public static XPayH5 getInstance() {
        return INSTANCE;
    }

    /**
     * Extra keys must match those read in SwanWebViewActivity.onCreate. Silent mode needs
     * payRouter and payWay for the injected script.
     */
    public void openCashier(Activity activity, String param, boolean silent, String payRouter, String payWay) {
        Intent intent = new Intent(activity, SwanWebViewActivity.class);
        intent.putExtra("payParam", param);
        intent.putExtra("isSilent", silent);
        intent.putExtra("payRouter", payRouter);
        intent.putExtra("payWay", payWay);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public void startPay(Activity activity, String param){
        // Normal page-driven payment; router and way stay null because only silent mode uses them.
        openCashier(activity, param, false, null, null);
    }

    /**
     * Without a callback, only an error is logged and the status is lost. Status 2 reports
     * lifecycle events, 0 cancel, -2 app missing, and 61 to 63 app launches.
     */
    void notifyPayResult(int payStatus, String msg) {
        if (null == payCallback){
            XPayLog.error("To get pay result you must set pay callback, use XPayH5.getInstance().setPayCallback(callback) !!!");
        }
        if (payCallback != null) {
            XPayLog.info("Pay end payStatus:" + payStatus + "; msg:" + msg);
            payCallback.onPayEnd(payStatus, msg);
        }
    }

    public void setPayCallback(PayCallback callback) {
        this.payCallback = callback;
    }

    public static String getVersion() {
        return "0.8.9";
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Also turns XPayLog.debug output on or off.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        XPayLog.debugEnabled = this.debugMode;
    }


    public interface PayCallback {
        void onPayEnd(int payStatus, String msg);
    }
}
