/*
 * Object exposed to the cashier page as window.xpaySdk. Its JavaScript methods either restart
 * SwanWebViewActivity with a flag extra, report a status, check whether a package is installed, or
 * pass an order to a wallet SDK found by reflection. Restarts use SINGLE_TOP and CLEAR_TOP, so the
 * running activity gets the flag in onNewIntent. The pay flow runs parsePreOrder, then init, then
 * launchCashier. These steps share requestData and preOrder, which parsePreOrder fills or clears.
 */
package com.zennora.open.xpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.JavascriptInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class XPayJsBridge {
    private Activity activity;
    /**
     * The requestData object from the last parsed order; buildCashierRequest reads its fields.
     */
    private JSONObject requestData;
    /**
     * Reflectively created PreOrderRespone instance, filled from responseData.
     */
    private Object preOrder;

    public XPayJsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void goOnPay() {
        Intent intent = new Intent(activity, SwanWebViewActivity.class);
        intent.putExtra("xpay_h5_go_on_pay", 1);
        // Brings the existing activity to the front and delivers the extra through onNewIntent
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @JavascriptInterface
    public void xPayCallBack(int payStatus, String msg) {
        XPayLog.debug("xPayCallBack: " + payStatus + " msg: " + msg);
        // Statuses 1, -2, 0 and 10 close the page; every status, closing or not, is passed to the
        // callback.
        if (payStatus == 1 || payStatus == -2 || payStatus == 0 || payStatus == 10) {
            activity.finish();
        }
        XPayH5.getInstance().notifyPayResult(payStatus, msg);

    }

    @JavascriptInterface
    public void closeAlipay() {
        // Same restart as goOnPay; called by the back button injected on Alipay pages.
        Intent intent = new Intent(activity, SwanWebViewActivity.class);
        intent.putExtra("xpay_h5_go_on_pay", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @JavascriptInterface
    public void callWallet(String params) {
        // Reports 62 (wallet launched) before the wallet flow starts.
        XPayH5.getInstance().notifyPayResult(62, "拉起钱包");
        pay(params, activity);
    }

    @JavascriptInterface
    public void xPayReload() {
        Intent intent = new Intent(activity, SwanWebViewActivity.class);
        intent.putExtra("xpay_h5_reload", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @JavascriptInterface
    public int xPayCheckPackageStatus(String packageName) {
        // Compares each installed package name exactly. Returns 1 on a match, otherwise 0, and 0
        // for a null list.
        List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equals(packageName)) {
                    return 1;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Expects JSON with requestData and responseData objects. It stops quietly when parsing fails,
     * so no result is reported for that case.
     */
    public void pay(String orderInfo, Activity activity) {
        parsePreOrder(orderInfo, activity);
        if (preOrder == null || requestData == null) {
            return;
        }
        init(activity);
        launchCashier(activity);
    }

    private void init(Context context) {
        try {
            // Reads the appId and mchId back from the parsed pre-order through its getters.
            Class preOrderRespone = Class.forName("com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone");
            Method method = preOrderRespone.getMethod("getAppId");
            String appId = (String) method.invoke(preOrder);
            method = preOrderRespone.getMethod("getMchId");
            String mchId = (String) method.invoke(preOrder);
            initWalletSdk(context, appId, mchId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //init wallet common
    public void initWalletSdk(Context context, String appId, String mchId) {
        try {
            Class walletParams = Class.forName("com.velvilor.wallet.common.walletsdk_common.bean.WalletParams");
            Object walletParam = walletParams.newInstance();
            // Sets public fields: the platform name from XPayH5, branch 0, and the app and
            // merchant ids.
            Field field1 = walletParams.getField("platformName");
            field1.set(walletParam, XPayH5.getInstance().getPlatformName());
            Field field2 = walletParams.getField("environmentBranch");
            field2.setInt(walletParam, 0);
            Field field3 = walletParams.getField("appId");
            field3.set(walletParam, appId);
            Field field4 = walletParams.getField("merchantId");
            field4.set(walletParam, mchId);
            Class walletApiClazz = Class.forName("com.velvilor.wallet.common.walletsdk_common.login.ApiEntrance.WalletApi");
            Constructor constructor = walletApiClazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object walletApi = walletApiClazz.newInstance();
            Method init = walletApiClazz.getMethod("init", Context.class, walletParams);
            init.invoke(walletApi, context, walletParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example input: {"requestData":{...},"responseData":{"appId":"a","mchId":"m"}}. Each optional
     * key in responseData is copied only when present and not JSON null.
     */
    private void parsePreOrder(String responeJSON, Activity activity) {
        try {
            JSONObject json = new JSONObject(responeJSON);
            requestData = json.getJSONObject("requestData");
            JSONObject jsonObject = json.getJSONObject("responseData");
            Class preOrderRespone = Class.forName("com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone");
            preOrder = preOrderRespone.newInstance();
            if (!jsonObject.isNull("appId")) {
                Method method = preOrderRespone.getMethod("setAppId", String.class);
                method.invoke(preOrder, jsonObject.getString("appId"));
            }
            if (!jsonObject.isNull("mchId")) {
                Method method = preOrderRespone.getMethod("setMchId", String.class);
                method.invoke(preOrder, jsonObject.getString("mchId"));

            }
            if (!jsonObject.isNull("prepayId")) {
                Method method = preOrderRespone.getMethod("setPrepayId", String.class);
                method.invoke(preOrder, jsonObject.getString("prepayId"));
            }

            if (!jsonObject.isNull("tradeType")) {
                Method method = preOrderRespone.getMethod("setTradeType", String.class);
                method.invoke(preOrder, jsonObject.getString("tradeType"));
            }
            if (!jsonObject.isNull("sign")) {
                Method method = preOrderRespone.getMethod("setSign", String.class);
                method.invoke(preOrder, jsonObject.getString("sign"));
            }
            if (!jsonObject.isNull("signType")) {
                Method method = preOrderRespone.getMethod("setSignType", String.class);
                method.invoke(preOrder, jsonObject.getString("signType"));
            }
            if (!jsonObject.isNull("nonceStr")) {
                Method method = preOrderRespone.getMethod("setNonceStr", String.class);
                method.invoke(preOrder, jsonObject.getString("nonceStr"));

            }
        } catch (Exception e) {
            // Any failure clears both fields, so pay stops at its null check.
            e.printStackTrace();
            requestData = null;
            preOrder = null;
        }
    }

    private void launchCashier(Activity activity) {
        Object cashierRequest = buildCashierRequest(requestData, activity);
        if (cashierRequest == null) {
            return;
        }

        // Tries three class names in order and uses the first one found. If none exists, payTool
        // stays null and the call below fails inside the catch, which only logs it.
        Class payTool = null;
        try {
            payTool = Class.forName("com.velvilor.wallet.common.walletsdk_common.utils.PayTool");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            try {
                payTool = Class.forName("com.velvilor.wallet.pay.wallet.utils.PayTool");
            } catch (ClassNotFoundException e2) {
                e2.printStackTrace();
                try {
                    payTool = Class.forName("callwifi.PayTool");
                } catch (ClassNotFoundException e3) {
                    e3.printStackTrace();
                }
            }
        }
        try {
            Method getInstance = payTool.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            // Looks up startPay(Context, PreOrderRespone, CashierRequest) and calls it on the
            // singleton from getInstance.
            Method startPay = payTool.getMethod("startPay", Context.class, Class.forName("com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone"), Class.forName("com.velvilor.wallet.common.walletsdk_common.common.CashierRequest"));
            startPay.invoke(instance, activity, preOrder, cashierRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object buildCashierRequest(JSONObject requestData, Activity activity) {
        try {
            Class cashierRequestClazz = Class.forName("com.velvilor.wallet.common.walletsdk_common.common.CashierRequest");
            Object cashierRequest = cashierRequestClazz.newInstance();

            // Needs appId, mchId, nonceStr, prepayId, signType, timestamp and sign. A missing key
            // throws JSONException, and null is returned, so no cashier is launched.
            if (requestData != null) {
                Method setAppId = cashierRequestClazz.getDeclaredMethod("setAppId", String.class);
                setAppId.invoke(cashierRequest, requestData.getString("appId"));

                Method setMchId = cashierRequestClazz.getDeclaredMethod("setMchId", String.class);
                setMchId.invoke(cashierRequest, requestData.getString("mchId"));

                Method setNonceStr = cashierRequestClazz.getDeclaredMethod("setNonceStr", String.class);
                setNonceStr.invoke(cashierRequest, requestData.getString("nonceStr"));

                Method setPrepayId = cashierRequestClazz.getDeclaredMethod("setPrepayId", String.class);
                setPrepayId.invoke(cashierRequest, requestData.getString("prepayId"));

                Method setSignType = cashierRequestClazz.getDeclaredMethod("setSignType", String.class);
                setSignType.invoke(cashierRequest, requestData.getString("signType"));

                Method setTimestamp = cashierRequestClazz.getDeclaredMethod("setTimestamp", String.class);
                setTimestamp.invoke(cashierRequest, requestData.getString("timestamp"));

                Method setSign = cashierRequestClazz.getDeclaredMethod("setSign", String.class);
                setSign.invoke(cashierRequest, requestData.getString("sign"));

                Method setmPackage = cashierRequestClazz.getDeclaredMethod("setmPackage", String.class);
                // The host app's package name, plus the scheme set below for the wallet's return.
                setmPackage.invoke(cashierRequest, activity.getPackageName());

                Method setScheme = cashierRequestClazz.getDeclaredMethod("setScheme", String.class);
                setScheme.invoke(cashierRequest, "xpay://wallet/WalletPayH5ResultActivity");
                return cashierRequest;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
