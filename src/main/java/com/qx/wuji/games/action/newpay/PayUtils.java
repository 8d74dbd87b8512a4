/*
 * Static helpers for the payment flow. They map pay modes to SDK channel names, recognise host
 * apps by package name, send statistics events through the app's statistic provider, and check
 * whether a Context resolves to a live Activity.
 */
package com.qx.wuji.games.action.newpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.runtime.ActivityTracker;

import org.json.JSONObject;

/**
 * 支付工具类
 */
public class PayUtils {
    public static String defaultChannel = "wechat";

    /**
     * Maps payMode 1, 2 and 3 to "alipay", "wechat" and "zaltedex". Any other mode falls back to
     * "alipay". Only mode 2 calls into manager.
     */
    public static String getPayChannel(com.zaltedex.aggregate.app.PaymentManager manager, int payMode) {
        String payChannel = "alipay"; // 默认支付宝渠道
        switch (payMode) {
            case 1:
                payChannel = "alipay";
                break;
            case 2:
                payChannel = "wechat";
                manager.setAppId2("YOUR_WECHAT_APP_ID");
                break;
            case 3:
                payChannel = "zaltedex";
                break;
            default:
                break;
        }
        return payChannel;
    }

    public static boolean isZaltedexMode(int payMode) {
        return payMode == 3;
    }

    /**
     * 是否是 demo 包
     */
    public static boolean isDemoPackage() {
        boolean isDemoTest = "com.qx.wuji.demo.test".equalsIgnoreCase(AppPathManager.getAppContext().getPackageName());
        boolean isDemo = "com.qx.wuji.demo".equalsIgnoreCase(AppPathManager.getAppContext().getPackageName());
        return isDemoTest || isDemo;
    }

    /**
     * 是否是 wifilocating 包
     */
    public static boolean isWifiLocatingPackage() {
        return "com.snda.wifilocating".equalsIgnoreCase(AppPathManager.getAppContext().getPackageName());
    }

    /**
     * 是否是 lantern 包
     */
    public static boolean isLanternPackage() {
        return "com.snda.lantern.wifilocating".equalsIgnoreCase(AppPathManager.getAppContext().getPackageName());
    }

    /**
     * 是否是 特殊 包
     */
    public static boolean isSpecialPackage() {
        // Package names are compared case-insensitively with fixed names. The result is true for
        // any of the four names checked above.
        return isWifiLocatingPackage() || isLanternPackage() || isDemoPackage();
    }

    /**
     * 申请支付的日志拼接
     */
    public static JSONObject buildApplyLog(String orderNo, String appkey) {
        // Besides building the payload, this already sends the mppaynew_mpcrecmc_apply event. Any
        // exception is swallowed, so the returned object may lack later fields; for example, type
        // is missing if getUserType threw.
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("orderId", orderNo);
            extraData.put("appKey", appkey);
            extraData.put("type", ActivityTracker.getUserType());
            AppPathManager.getStatisticProvider().onEvent("mppaynew_mpcrecmc_apply", extraData.toString());
        } catch (Exception e) {
        }
        return extraData;
    }

    /**
     * 记录日志
     */
    public static void logEvent(String eventName, String extraData) {
        AppPathManager.getStatisticProvider().onEvent(eventName, extraData);
    }

    /**
     * 记录展示哪个支付方式
     */
    public static void logShowPay(int payMode, String extraData) {
        // Modes other than 1, 2 and 3 log nothing. Mode 3 is logged under the wallet event name.
        switch (payMode) {
            case 1:
                PayUtils.logEvent("mppaynew_mpcrecops_show_alipay", extraData);
                break;
            case 2:
                PayUtils.logEvent("mppaynew_mpcrecops_show_wechat", extraData);
                break;
            case 3:
                PayUtils.logEvent("mppaynew_mpcrecops_show_wallet", extraData);
                break;
        }
    }

    public static void logPayResult(int result, String extraData) {
        // Only 0 counts as success, so -1 and -3 both log the fail event.
        if (result == 0) {
            PayUtils.logEvent("mppaynew_mpcrecops_resultsucc", extraData);
        } else {
            PayUtils.logEvent("mppaynew_mpcrecops_resultfail", extraData);
        }
    }

    public static boolean isDialogContextValid(Dialog dialog) {
        // Checks the dialog's own context rather than an activity held elsewhere.
        return isActivityAlive(dialog.getContext());
    }

    /**
     * Returns false when no Activity is found in the wrapper chain, as with the application
     * context, and for an activity that is finishing.
     */
    public static boolean isActivityAlive(Context context) {
        Activity act = findActivity(context);
        return act != null && !act.isFinishing();
    }

    public static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears. Reaching a base context that is
        // not a wrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
