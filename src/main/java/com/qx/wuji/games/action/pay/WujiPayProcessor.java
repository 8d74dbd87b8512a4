/*
 * Receives payment requests from the game and picks one of two payment flows. wujiPay checks and
 * parses the order JSON. startPayByVersion then uses PayManager only when both the request and the
 * "minipro" config say "v2", and PayOrderRequest otherwise. Both flows report back through the
 * same GameWujiPayHandle, and notifyFailure accepts a null handle.
 */
package com.qx.wuji.games.action.pay;

import android.text.TextUtils;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.host.spi.JsonProvider;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.games.action.newpay.PayCallback;
import com.qx.wuji.games.action.newpay.PayManager;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

import org.json.JSONException;
import org.json.JSONObject;

public class WujiPayProcessor implements CocosGameHandle.GameWujiPayListener {


    @Override
    public void wujiPay(CocosGameHandle.GameWujiPayHandle payHandle, String orderInfo) {
        // An ActivityTracker instance is required because both flows read the app key from it.
        if (TextUtils.isEmpty(orderInfo) || ActivityTracker.getInstance() == null) {
            notifyFailure(payHandle, "-1", "invalid orderId");
            return;
        }

        try {
            JSONObject orderJson = new JSONObject(orderInfo);
            // optString turns missing fields into empty strings, so a request without
            // paymentVersion takes the older flow.
            String orderId = orderJson.optString("orderId");
            String paymentMethod = orderJson.optString("paymentMethod");
            String paymentVersion = orderJson.optString("paymentVersion");

            // 根据配置开关和参数决定是否使用新版支付
            startPayByVersion(payHandle, orderId, paymentMethod, paymentVersion);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure(payHandle, "-1", "data error");
        }

    }


    /**
     * 根据支付版本决定使用哪个支付方式
     */
    private void startPayByVersion(CocosGameHandle.GameWujiPayHandle payHandle, String orderId, String paymentMethod, String paymentVersion){
        // 如果前端指定v2版本且开关启用，使用新版支付
        if ("v2".equals(paymentVersion)) {
            // A "v2" request falls back to the older flow when the config switch is off; the game
            // is not told which flow ran.
            if (isV2PaymentEnabled()) {
                startPayV2(payHandle, orderId, paymentMethod);
            } else {
                // v2开关未启用，降级到旧版支付
                startPay(payHandle, orderId, paymentMethod);
            }
        } else {
            // 默认使用旧版支付（v1或其他）
            startPay(payHandle, orderId, paymentMethod);
        }
    }


    /**
     * 使用旧版支付（PayOrderRequest）
     */
    private void startPay(CocosGameHandle.GameWujiPayHandle payHandle, String orderId, String paymentMethod){
        // 调起支付
        PayOrderRequest payOrderRequest = new PayOrderRequest(ActivityTracker.getInstance(), payHandle);
        // The return value is ignored; results arrive asynchronously through payHandle.
        payOrderRequest.startPayment(orderId, paymentMethod);
    }


    /**
     * 使用新版支付
     */
    private void startPayV2(CocosGameHandle.GameWujiPayHandle payHandle, String orderId, String paymentMethod) {

        // 获取当前Activity
        WujiAppActivity activity = GameCoreRuntime.getInstance().getActivity();
        // The newer flow needs both a live activity and an app key. If either is missing, it fails
        // with "-1" before PayManager is called.
        if (activity == null) {
            notifyFailure(payHandle, "-1", "activity is null");
            return;
        }

        // 获取appKey
        String appKey = getAppKey2();
        if (TextUtils.isEmpty(appKey)) {
            notifyFailure(payHandle, "-1", "appKey is null");
            return;
        }

        // 调用新版支付
        PayManager.getInstance().startPay(
                activity,
                orderId,
                appKey,
                paymentMethod,
                new PayCallback() {
                    @Override
                    public void onCashierError(String errorCode, String errorMsg) {
                        notifyFailure(payHandle, errorCode, errorMsg);
                    }
                    @Override
                    public void onComplete() {
                        // Only onComplete reports success. onPayResult passes its status and
                        // description to onFailure, and onCashierError passes its code through
                        // unchanged.
                        if (payHandle != null) {
                            payHandle.onSuccess();
                        }
                    }
                    @Override
                    public void onPayResult(String status, String statusDesc, boolean isSuccess) {
                        notifyFailure(payHandle, status, statusDesc);
                    }
                });
    }

    private String getAppKey2() {
        ActivityTracker activityTracker = ActivityTracker.getInstance();
        // Returns null when no ActivityTracker instance exists, which startPayV2 then reports as
        // "appKey is null".
        return activityTracker != null ? activityTracker.getAppKey() : null;
    }

    /**
     * 通知支付失败
     */
    private void notifyFailure(CocosGameHandle.GameWujiPayHandle payHandle, String errorCode, String errorMsg) {
        if (payHandle != null) {
            payHandle.onFailure(errorCode, errorMsg);
        }
    }

    /**
     * 判断v2支付开关是否启用
     */
    private boolean isV2PaymentEnabled() {
        // Reads the "minipro" entry from the host JSON provider. A missing provider, a missing
        // entry, or any paymentVersion other than exactly "v2" leaves the switch off.
        JsonProvider jsonProvider = AppPathManager.getJsonProvider();
        if (jsonProvider != null) {
            JSONObject extConfig = jsonProvider.fetchJson("minipro");
            if (extConfig != null) {
                String paymentVersion = extConfig.optString("paymentVersion");
                return TextUtils.equals("v2", paymentVersion);
            }
        }
        return false;
    }

}
