/*
 * Starts a payment through Alipay, WeChat or the wallet API, chosen by a pay type string, and
 * reports one result to the caller's PayCallback using the codes 0 success, -1 waiting, -2 failure
 * and -3 cancel. Alipay runs on a worker thread and comes back through mHandler. WeChat answers
 * through PaymentActivity's broadcast to the receiver registered in pay, and that receiver is
 * unregistered when the result arrives. The wallet API answers through its own callback. Each
 * result path calls the callback and then reports the result to event tracking if prepareOrder has
 * run. setAppId2 must be called before WeChat payments.
 */
package com.zaltedex.aggregate.app;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zaltedex.aggregate.AggregateResourceIds.StringIds;
import com.zaltedex.aggregate.core.AggregateLog;
import com.zaltedex.aggregate.core.AppConfig;
import com.zaltedex.aggregate.tracking.EventTracker;
import com.zaltedex.aggregate.tracking.Prefs;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 */
public class PaymentManager implements Handler.Callback, PayResultReceiver.Listener{
    /**
     * Bound to the looper of the thread that builds the manager, so Alipay results posted from the
     * worker thread are handled on that thread.
     */
    private Handler mHandler = new Handler(this);
    private PayCallback callback;
    /**
     * Set once prepareOrder runs and never cleared, so every later result on this manager is also
     * reported to event tracking.
     */
    private boolean orderSubmitted = false;
    private IWXAPI wxApi;
    private Activity mActivity;
    private PayResultReceiver payResultReceiver = new PayResultReceiver();
    private String appId;
    /**
     * Set by pay just before startPay switches on it.
     */
    private String payType;

    public PaymentManager(Activity context) {
        mActivity = context;
        payResultReceiver.setListener(this);
    }

    /**
     * 设置微信支付key
     */
    public void setAppId2(String appId){
        this.appId = appId;
        // Also stored in AppConfig, where PaymentActivity reads it to create its own API object.
        AppConfig.getInstance().setAppId(appId);
    }
    /**
     * 发起请求支付
     * @param payOrder        支付订单数据
     */
    private void startPay(final String payOrder){
        // A pay type that matches none of the cases does nothing, and the callback is never
        // called.
        switch (payType){
            case "alipay":
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask payTask = new PayTask(mActivity);
                        // 调用支付接口，获取支付结果
                        Map<String, String> result = payTask.payV2(payOrder, true);
                        // The result map reaches handleMessage on the handler's thread, tagged
                        // with ALI_SDK_PAY_FLAG.
                        Message msg = new Message();
                        msg.what = ALI_SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
                break;
            case "wechat":
                wxApi = WXAPIFactory.createWXAPI(mActivity,appId);
                // If WeChat is missing, or its supported API level is below the required value, a
                // toast is shown and a default result carrying the same text is reported.
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(mActivity,
                            StringIds.wx_uninstall, Toast.LENGTH_SHORT).show();
                    notifyResult(PayPalResp.DEFAULT(mActivity.getString(StringIds.wx_uninstall)));
                    return;
                }
                if (wxApi.getWXAppSupportAPI() < 570425345) {
                    Toast.makeText(mActivity,
                            StringIds.wx_low_version, Toast.LENGTH_SHORT).show();
                    notifyResult(PayPalResp.DEFAULT(mActivity.getString(StringIds.wx_low_version)));
                    return;
                }
                try {
                    // Clears the debug flag so PaymentActivity.onReq stops faking results once a
                    // real pay request has been sent.
                    AppConfig.debugMode = false;
                    JSONObject json = new JSONObject(payOrder);
                    PayReq request = new PayReq();
                    // Each field is read with an empty-string default, so a missing key is sent as
                    // an empty value; only JSON that cannot be parsed reaches the catch.
                    request.appId = json.optString("appid", "");
                    request.partnerId = json.optString("partnerid", "");
                    request.prepayId=json.optString("prepayid", "");
                    request.packageValue = json.optString("package", "");
                    request.nonceStr = json.optString("noncestr", "");
                    request.timeStamp = json.optString("timestamp", "");
                    request.sign=json.optString("sign", "");
                    wxApi.sendReq(request);
                } catch (JSONException e) {
                    notifyResult(PayPalResp.DEFAULT("JSONException"));
                }
                break;
            case "zaltedex":
                String order = buildZaltedexOrder(payOrder);
                // An empty order means buildZaltedexOrder has already reported the failure, so
                // returning here avoids a second callback.
                if(TextUtils.isEmpty(order)) {
                    return;
                }
                com.velvilor.wallet.api.WalletApi.startOrderPay(mActivity, order, true, new com.velvilor.wallet.api.WalletCallbacks.ResultCallback() {
                    @Override
                    public void onResult(int i, String s, Map<String, Object> map) {
                        // The wallet's result map is dropped; only the code and message are used.
                        onZaltedexResult(i, s);
                    }
                });
                break;
        }

    }

    // 支付结果监听
    private static final int ALI_SDK_PAY_FLAG = 2;


    /**
     * 发起请求支付
     * @param payType         支付类型
     * @param payOrder        支付订单数据
     * @param callback        支付结果回调通知
     * @param orderInfo       订单信息
     */
    public void pay(String payType, String payOrder, PayCallback callback, OrderInfo orderInfo){
        // order prepare
        if (orderInfo != null) {
            // The pay type becomes the channel recorded with the tracked order.
            orderInfo.setChannel(payType);
            prepareOrder(orderInfo);
        }

        AggregateLog.verbose("sdp_aggregate == 开始支付 支付类型：%s", payType);
        AggregateLog.verbose("sdp_aggregate == 订单信息=%s", payOrder);
        if("wechat".equals(payType)) {
            // The receiver is registered only for WeChat payments and removed in onPayResult. API
            // 33 and later need the explicit not-exported flag.
            if (Build.VERSION.SDK_INT >= 33) {
                mActivity.registerReceiver(payResultReceiver, new IntentFilter(FILTER_RESULT_RECEIVER),
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Below API 33, only this app holds the signature permission that the receiver asks for
                mActivity.registerReceiver(payResultReceiver, new IntentFilter(FILTER_RESULT_RECEIVER),
                        mActivity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
        // The callback is stored before startPay, because even failures reported inside startPay
        // go through notifyResult, which uses it.
        this.callback = callback;
        this.payType = payType;
        try {
            JSONObject order = new JSONObject(payOrder);
            // If payOrder is a JSON object with an orderString key, the provider gets that value;
            // for example {"orderString":"abc"} passes "abc". Otherwise the raw payOrder is
            // passed. A payOrder that is not a JSON object ends in the catch for every pay type.
            startPay(order.has("orderString")?order.getString("orderString"):payOrder);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(PayPalResp.DEFAULT("JSONException"));
        }


    }

    /**
     * 同步或异步回调支付结果
     */
    private void notifyResult(PayPalResp result){
        // Calls the callback first, then logs the result, then reports it to tracking.
        callback.onResult(result.errCode, result.errMsg, result.extdata);
        AggregateLog.verbose("sdp_aggregate == 通知支付结果：errCode=%s,errMsg=%s", result.errCode, result.errMsg);
        reportCallback(result.errCode);
    }

    /**
     * Handler 回调
     * @param msg 回调信息
     */
    @Override
    public boolean handleMessage(Message msg) {
        PayPalResp result = new PayPalResp();
        switch (msg.what) {
            case ALI_SDK_PAY_FLAG: {
                AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                AggregateLog.verbose("sdp_aggregate == ali返回码= %s", resultStatus);
                // Maps the status strings: 9000 gives 0 success, 8000 gives -1 waiting, 6001 gives
                // -3 cancel, 5000 gives -3 with the repeat text, and any other status gives -2
                // failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    result.errCode = 0;
                    result.errMsg = mActivity.getString(StringIds.pay_success);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    result.errCode = -1;
                    result.errMsg = mActivity.getString(StringIds.pay_wait);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    result.errCode = -3;
                    result.errMsg = mActivity.getString(StringIds.pay_cancel);
                } else if(TextUtils.equals(resultStatus, "5000")) {
                    result.errCode = -3;
                    result.errMsg = mActivity.getString(StringIds.pay_repeat);
                    // Only status 5000 sends extra data, a map with subCode "5000", which lets
                    // callers tell it apart from a user cancel that shares -3. Its break skips the
                    // shared report below.
                    Map<String, Object> data = new HashMap<>();
                    data.put("subCode",String.valueOf(5000));
                    callback.onResult(result.errCode, result.errMsg, data);
                    AggregateLog.verbose("sdp_aggregate == ali支付结果：errCode=%s,errMsg=%s", result.errCode, result.errMsg);
                    reportCallback(result.errCode);
                    break;
                } else {
                    result.errCode = -2;
                    result.errMsg = mActivity.getString(StringIds.pay_fail);
                }
                callback.onResult(result.errCode, result.errMsg, null);
                AggregateLog.verbose("sdp_aggregate == ali支付结果：errCode=%s,errMsg=%s", result.errCode, result.errMsg);
                reportCallback(result.errCode);
                break;
            }
            default:
                break;
        }
        // Returning false lets Handler run its own handleMessage as well; that method does nothing
        // because Handler is not subclassed here.
        return false;
    }

    @Override
    public void onPayResult(PayPalResp resp) {
        // Unregisters before reporting, so each registration made in pay is matched by exactly one
        // removal.
        mActivity.unregisterReceiver(payResultReceiver);
        notifyResult(resp);
    }

    /**
     * Action string shared with PaymentActivity's broadcasts and its receiver filter, which is why
     * it is package-private.
     */
    static final String FILTER_RESULT_RECEIVER = "com.zaltedex.broadcasereceiver.RESULTRECEIVER";

    /**
     * 支付回调
     */
    private void onZaltedexResult(int code, String msg){
        PayPalResp result = new PayPalResp();
        // Codes 0, -2, -3 and -1 get the local texts, and any other code keeps the wallet's own
        // message. The code itself is passed through unchanged.
        if (0 == code) {
            result.errMsg = mActivity.getString(StringIds.pay_success);
        } else if ((-2) == code) {
            result.errMsg = mActivity.getString(StringIds.pay_fail);
        } else if ((-3) == code) {
            result.errMsg = mActivity.getString(StringIds.pay_cancel);
        } else if((-1) == code) {
            result.errMsg = mActivity.getString(StringIds.pay_wait);
        }else{
            result.errMsg = msg;
        }
        result.errCode = code;
        callback.onResult(result.errCode, result.errMsg, null);
        AggregateLog.verbose("sdp_aggregate == 连尚支付结果：errCode=%s,errMsg=%s", result.errCode, result.errMsg);
        reportCallback(result.errCode);
    }

    /**
     * 连尚订单信息
     */
    private String buildZaltedexOrder(String payOrder){
        String order = "";
        try {
            JSONObject orderJson = new JSONObject(payOrder);
            // Adds fixed fields, the host app's package name and the return scheme to the caller's
            // order JSON. Any failure reports a JSONException result and leaves the return value
            // empty.
            orderJson.put("isRedpacket", "false");
            orderJson.put("mPackage", mActivity.getApplication().getPackageName());
            orderJson.put("scheme", "aggregate://open/payResult");
            order =  orderJson.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyResult(PayPalResp.DEFAULT("JSONException"));
        }
        return order;
    }

    /**
     * order prepare
     */
    private void prepareOrder(OrderInfo orderInfo) {
        orderSubmitted = true;
        // Sets up uploads and a tracking session, then records an aggregatePay event keyed by the
        // merchant order number.
        EventTracker.setUploadEnv(orderInfo.getMerchantId(), orderInfo.isEnabled());
        EventTracker.startSession(mActivity, orderInfo);
        /*****event tracker****/
        Map<String, String> data = new HashMap<>();
        data.put("merchantOrderNo", orderInfo.getOutTradeNo());
        EventTracker.trackEvent(mActivity, "aggregatePay", data);
    }

    /**
     * report event
     */
    private void reportCallback(int responseCode) {
        if (orderSubmitted) {
            Map<String, String> map = new HashMap<>();
            // Only the code is reported, under the key exactly as spelled, and session_endtime is
            // stored as the current time in epoch milliseconds.
            map.put("ResposeCode", String.valueOf(responseCode));
            EventTracker.trackEvent(mActivity, "aggregateCallBack", map);
            Prefs.getInstance(mActivity).put("session_endtime", System.currentTimeMillis());
        }
    }
}
