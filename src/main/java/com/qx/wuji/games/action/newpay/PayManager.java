/*
 * Runs a game payment as a chain of asynchronous steps on one shared singleton. startPay posts
 * queryPayOrder, turns the reply into a WujiGamePayInfoBean and opens CashierDeskActivity through
 * the activity's result dispatcher. payConfirm posts payConfirm, and its payInfo token is passed
 * through the Handler to realPay, which runs the Zaltedex PaymentManager. SDK results 0 and -1
 * then trigger getPayOrderStatus, whose payStatus decides the final callback. Each HTTP step shows
 * the shared LoadingHelper before enqueueing and dismisses it first in either OkHttp callback.
 * Failures go to onPayResult, with code "6" unless a more specific code is chosen; non-OK cashier
 * results go to onCashierError.
 */
package com.qx.wuji.games.action.newpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qx.wuji.apps.R;
import com.qx.wuji.apps.console.ConsoleLogger;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.setting.oauth.HttpClientManager;
import com.qx.wuji.pms.network.UrlResolver;
import com.qx.wuji.process.ipc.activity.result.ActivityResultConsumer;
import com.qx.wuji.process.ipc.activity.result.ActivityResultDispatcher;
import com.qx.wuji.process.ipc.activity.result.ActivityResultDispatcherHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付管理类
 */
public class PayManager {
    public static final String TAG = PayManager.class.getSimpleName();

    /**
     * Keys of the response JSON. retCd is only checked when it is present, so a reply without it
     * counts as success in checkResponseError.
     */
    private final String retCodeKey = "retCd";
    private final String tradeNameKey = "tradeName";
    private final String retMsgKey = "retMsg";
    private final String payInfoKey = "payInfo";
    private final String payYuanKey = "payYuan"; //需要支付金额，单位元
    private final String payStatusKey = "payStatus"; // 1：支付成功 0：未支付 -1：支付失败 -2：支付中
    private final String wkTradeIdKey = "wkTradeId";
    private final String payModeListKey = "payModeList";
    private final String surplusTimeKey = "surplusTime";
    private final String payModeKey = "payMode";
    private final String payNameKey = "payName";
    private final String isSelectedKey = "isSelected";

    /**
     * Action names that UrlResolver.getUrl turns into endpoint URLs in the three request builders.
     */
    private final String queryPayOrderAction = "queryPayOrder";
    private final String payConfirmAction = "payConfirm";
    private final String getPayOrderStatusAction = "getPayOrderStatus";

    /**
     * Each request body is the JSON text of a params map, sent as a POST with this media type.
     */
    private final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Zaltedex callback results as onPayCallback reads them. 0 and -1 both lead to a server status
     * query, -3 maps to callback code "2", and any other value maps to "6".
     */
    private final int ERR_OK = 0;
    private final int ERR_FAILED = -1;
    private final int ERR_PENDING = -3;
    /**
     * Created lazily by getLoadingHelper with the first Activity it receives. All three requests
     * share it until onDestroy clears it.
     */
    private LoadingHelper loadingHelper;
    /**
     * Created once by getInstance under the class lock.
     */
    private static PayManager instance = null;

    private PayManager() {
    }

    /**
     * Double-checked lazy creation. The second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始支付
     */
    public void startPay(final Activity activity, final String outTradeNo, final String appKey,
                         final String pmdPlatForm, final PayCallback wujiGamePayCallback) {
        // Returns without calling the callback when there is no live activity, so the caller gets
        // no result for this attempt.
        if (activity == null || activity.isDestroyed()) {
            ConsoleLogger.d(TAG, "start pay , activity null ");
            return;
        }
        ConsoleLogger.d(TAG, "start pay outTradeNo = " + outTradeNo);
        // The apply-log JSON (orderId, appKey, user type) built here is passed to the query step
        // and stored in the pay info bean as extraDataMda. Statistics events that receive it
        // therefore share the same order context.
        String extraDataMda = buildExtraData(appKey, outTradeNo);
        PayUtils.logEvent("mppaynew_mpcsendmps_apply", extraDataMda);
        ConsoleLogger.d(TAG, "queryPayOrder , outTradeNo=" + outTradeNo + " , payPlatForm=" + pmdPlatForm + " , extraData=" + extraDataMda + " , mAppKey=" + appKey);
        Map<String, Object> params = buildQueryParams(appKey, outTradeNo);
        requestQueryPayOrder(wujiGamePayCallback, activity, appKey, outTradeNo, pmdPlatForm, extraDataMda, params);
    }

    private String buildExtraData(String appKey, String outTradeNo) {
        JSONObject extraMda = PayUtils.buildApplyLog(outTradeNo, appKey);
        return extraMda.toString();
    }

    /**
     * Server field names for queryPayOrder: the local outTradeNo is sent as outTradeId.
     */
    private Map<String, Object> buildQueryParams(String appKey, String outTradeId) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("appKey", appKey);
        params.put("outTradeId", outTradeId);
        return params;
    }

    private void requestQueryPayOrder(final PayCallback wujiGamePayCallback, final Activity activity, final String appKey,
                                      final String outTradeNo, final String pmdPlatForm, final String extraDataMda, Map<String, Object> params) {
        // Shown before the request is enqueued. Both OkHttp callbacks dismiss it before reporting,
        // so it is gone by the time the caller hears the outcome.
        getLoadingHelper(activity).showLoadingRes(R.string.game_query_order);
        HttpClientManager.getHttpClient()
                .newCall(buildQueryRequest(params))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ConsoleLogger.d(TAG, "queryPayOrder , onFailure");
                        getLoadingHelper(activity).dismissLoading();
                        notifyFailure(wujiGamePayCallback, null, "queryPayOrder, " + "response " + "not successful");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        getLoadingHelper(activity).dismissLoading();
                        if (!response.isSuccessful()) {
                            ConsoleLogger.d(TAG, "queryPayOrder, response not successful");
                            // The body is never read on this path, so closing the response is what
                            // releases its connection.
                            response.close();
                            notifyFailure(wujiGamePayCallback, null, "queryPayOrder, " + "response " + "not successful");
                        } else {
                            // OkHttp's body() may return null. That case is reported as empty data
                            // rather than parsed.
                            ResponseBody body = response.body();
                            if (body == null) {
                                ConsoleLogger.d(TAG, "queryPayOrder onResponse, body = null");
                                notifyFailure(wujiGamePayCallback, null, "queryPayOrder, empty " + "data");
                            } else {
                                // Logged once a body exists and before parsing, so this event
                                // marks a received reply, not a valid one.
                                PayUtils.logEvent("mppaynew_mpcrecmps_order", extraDataMda);
                                parseQueryPayOrder(wujiGamePayCallback, activity, body, appKey, pmdPlatForm, outTradeNo, extraDataMda);
                            }
                        }
                    }
                });
    }

    private void parseQueryPayOrder(final PayCallback wujiGamePayCallback, final Activity activity, ResponseBody body, final String appKey, final String pmdPlatForm, final String outTradeNo, final String extraDataMda) {
        // Any exception in this block lands in the catch below and is reported with the
        // invalid-JSON message. This includes a malformed body and a failed cast inside
        // jumpCashier.
        try {
            // body.string() 只能调一次,不然报错
            String bodyStr = body.string();
            JSONObject resultJson = new JSONObject(bodyStr);
            // With needErrorCode false, a non-zero retCd is reported through notifyFailure with
            // code "6". The default text is game_confirm_order_fail when retMsg is empty.
            boolean hasError = checkResponseError(wujiGamePayCallback, resultJson, activity.getString(R.string.game_confirm_order_fail), "queryPayOrder", false, false);
            if (hasError) {
                return;
            }
            ConsoleLogger.d(TAG, "queryPayOrder response success,jumpCashierDeskActivity");
            WujiGamePayInfoBean wujiGamePayInfo = buildPayInfoBean(resultJson, appKey, outTradeNo, pmdPlatForm, extraDataMda);
            jumpCashier(wujiGamePayCallback, activity, wujiGamePayInfo);
        } catch (Exception e) {
            ConsoleLogger.d(TAG, "queryPayOrder onResponse, json invalid,e:" + e);
            e.printStackTrace();
            notifyFailure(wujiGamePayCallback, null, "queryPayOrder, json invalid");
        }
    }

    /**
     * Missing fields degrade instead of throwing: optString gives "" and optInt gives 0 for
     * surplusTime. A sparse but error-free reply still yields a bean.
     */
    private WujiGamePayInfoBean buildPayInfoBean(JSONObject resultJson, String appKey, String outTradeNo, String pmdPlatForm, String extraDataMda) {
        // The amount stays the server's yuan string (e.g. "0.01") and is not converted.
        String payAmout = resultJson.optString(payYuanKey);
        String payName = resultJson.optString(tradeNameKey);
        String wkTradeId = resultJson.optString(wkTradeIdKey);
        int surplusTime = resultJson.optInt(surplusTimeKey);
        // optString returns a JSON array value as its text, which parsePayModeList parses back. An
        // absent key yields "", which fails to parse and so gives an empty list.
        String payModeListStr = resultJson.optString(payModeListKey);
        List<PayPlatformBean> payPlatformList = parsePayModeList(payModeListStr);
        WujiGamePayInfoBean wujiGamePayInfo = new WujiGamePayInfoBean();
        wujiGamePayInfo.setTotalFee(payAmout);
        wujiGamePayInfo.setAppKey(appKey);
        wujiGamePayInfo.setBody(payName);
        wujiGamePayInfo.setWkTradeId(wkTradeId);
        wujiGamePayInfo.setOutTradeNo(outTradeNo);
        wujiGamePayInfo.setPayPlatForm(pmdPlatForm);
        wujiGamePayInfo.setSurplusTime(surplusTime);
        wujiGamePayInfo.setPayModeList(payPlatformList);
        wujiGamePayInfo.setExtraDataMda(extraDataMda);
        return wujiGamePayInfo;
    }

    /**
     * Each entry needs an integer payMode, because getInt throws otherwise; payName and isSelected
     * default to "" and false. A JSONException ends the loop but keeps the entries already added.
     * For example, [{"payMode":1},{"payName":"x"}] yields only the bean for mode 1.
     */
    private List<PayPlatformBean> parsePayModeList(String payModeListStr) {
        List<PayPlatformBean> payPlatformList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(payModeListStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                int payMode = obj.getInt(payModeKey);
                String payName = obj.optString(payNameKey);
                boolean isSelected = obj.optBoolean(isSelectedKey);
                // Unknown modes get -1 as their logo id.
                int logoId = getPayIcon(payMode);
                PayPlatformBean payPlatform = new PayPlatformBean(payMode, logoId, isSelected, payName);
                payPlatformList.add(payPlatform);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payPlatformList;
    }

    private void jumpCashier(final PayCallback wujiGamePayCallback, Activity activity, WujiGamePayInfoBean wujiGamePayInfo) {
        // The cast requires the activity to implement ActivityResultDispatcherHolder. If it does
        // not, the ClassCastException propagates to the catch in parseQueryPayOrder.
        ActivityResultDispatcher ipc = ((ActivityResultDispatcherHolder) activity).getResultDispatcher();
        if (ipc == null) {
            ConsoleLogger.d(TAG, "activity is null");
            notifyFailure(wujiGamePayCallback, null, "activity is null");
            return;
        }
        Intent i = new Intent(activity, CashierDeskActivity.class);
        // putExtra only accepts the bean through its Parcelable or Serializable overloads, so the
        // bean must stay one of those types.
        i.putExtra("payinfo", wujiGamePayInfo);
        // The consumer is registered before the launch, so a handler is in place when this
        // activity's result comes back.
        ipc.addConsumer(new ActivityResultConsumer() {
            @Override
            public boolean consume(ActivityResultDispatcher remoteActivity, int resultCode, Intent data) {
                // RESULT_OK fires only onComplete. Any other code, such as RESULT_CANCELED, is
                // handed to handleCashierResult.
                if (resultCode == Activity.RESULT_OK) {
                    wujiGamePayCallback.onComplete();
                } else {
                    handleCashierResult(data, wujiGamePayCallback);
                }
                return true;
            }
        });
        ipc.startActivityForResult(i);

    }

    /**
     * Modes 1, 2 and 3 map to the Alipay, WeChat and wallet icons, the same numbering PayUtils
     * uses for channels. Any other mode returns -1.
     */
    private int getPayIcon(int payMode) {
        int res = -1;
        switch (payMode) {
            case 1:
                res = R.drawable.wuji_game_icon_alipay;
                break;
            case 2:
                res = R.drawable.wuji_game_icon_wx;
                break;
            case 3:
                res = R.drawable.wuji_game_icon_wallet;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Each value stays null when the Intent is null or lacks that key. onCashierError is still
     * called in every case.
     */
    private void handleCashierResult(Intent data, PayCallback wujiGamePayCallback) {
        String errorMsg = null;
        String errorCode = null;
        if (data != null) {
            if (data.hasExtra("key_errcode")) {
                errorCode = data.getStringExtra("key_errcode");
            }
            if (data.hasExtra("key_message")) {
                errorMsg = data.getStringExtra("key_message");
            }
        }
        wujiGamePayCallback.onCashierError(errorCode, errorMsg);
    }


    /**
     * 真实支付
     */
    public void realPay(final PayCallback wujiGamePayCallback, final Activity activity,
                        final String appKey, final int payMode,
                        String payTn, final String outTradeNo, final String wkTradeId, final String extraDataMda) {
        PayUtils.logEvent("mppaynew_mpcapyops_pay", extraDataMda);
        // Special packages paying with mode 3 first open the wallet login page. The payment below
        // is still started in the same call, without waiting for that page.
        if (PayUtils.isZaltedexMode(payMode) && PayUtils.isSpecialPackage()) {
            com.velvilor.wallet.api.WalletApi.openLoginPage(activity);
        }
        // uhid comes from the account provider. It is both logged and written into the OrderInfo.
        final String uhid = AppPathManager.getAccountProvider().getUhid();
        ConsoleLogger.d(TAG, "realPay , outTradeNo=" + outTradeNo + " , payPlatForm=" + payMode + ",appKey:" + appKey + "， uhid：" + uhid);
        PayUtils.logShowPay(payMode, extraDataMda);
        com.zaltedex.aggregate.app.OrderInfo orderInfo = buildZaltedexOrder(outTradeNo, uhid);
        com.zaltedex.aggregate.app.PaymentManager paymentManager = new com.zaltedex.aggregate.app.PaymentManager(activity);
        // Must run before pay: for mode 2, getPayChannel also sets an app id on this manager.
        String payChannel = PayUtils.getPayChannel(paymentManager, payMode);
        // The SDK result is recorded through logPayResult, where only 0 counts as success, and
        // then interpreted by onPayCallback.
        paymentManager.pay(payChannel, payTn, new com.zaltedex.aggregate.app.PayCallback() {
            @Override
            public void onResult(int result, String msg, Object obj) {
                ConsoleLogger.d(TAG, "onPayBack,result = code:" + result + ",msg:" + msg + ",appKey:" + appKey + "， uhid：" + uhid);
                PayUtils.logPayResult(result, extraDataMda);
                onPayCallback(wujiGamePayCallback, activity, result, msg, appKey, outTradeNo, wkTradeId, extraDataMda);
            }
        }, orderInfo);
    }

    /**
     * 0 and -1 are not taken as final; both are settled by querying the server's order status.
     * Other results are reported directly. For example, -3 with an empty msg gives code "2" and
     * message "pay fail", while -2 gives code "6".
     */
    private void onPayCallback(PayCallback wujiGamePayCallback, Activity activity, int result, String msg, String appKey, String outTradeNo, String wkTradeId, String extraDataMda) {
        switch (result) {
            case ERR_OK:
            case ERR_FAILED:
                queryOrderStatus(wujiGamePayCallback, activity, appKey, outTradeNo, wkTradeId, extraDataMda);
                break;
            default:
                String codeStr = result == ERR_PENDING ? "2" : "6";
                msg = TextUtils.isEmpty(msg) ? "pay fail" : msg;
                notifyFailCode(wujiGamePayCallback, codeStr, msg, false);
                break;
        }
    }

    private void queryOrderStatus(final PayCallback wujiGamePayCallback, final Activity activity, final String appKey
            , final String outTradeNo, String wkTradeId, final String extraDataMda) {
        Map<String, Object> params = buildOrderStatusParams(appKey, outTradeNo, wkTradeId);
        ConsoleLogger.d(TAG, "payOrderStatus , outTradeNo=" + outTradeNo + " , extraData=" + extraDataMda + " , appKey=" + appKey);
        requestOrderStatus(wujiGamePayCallback, activity, outTradeNo, extraDataMda, params);
    }

    /**
     * The status query identifies the order by app key, by the wkTradeId from the payConfirm
     * reply, and by the caller's order number sent as outTradeId.
     */
    private Map<String, Object> buildOrderStatusParams(String appKey, String outTradeNo, String wkTradeId) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("appKey", appKey);
        params.put("wkTradeId", wkTradeId);
        params.put("outTradeId", outTradeNo);
        return params;
    }

    /**
     * Entry point for the second phase. It confirms the chosen payMode with the server, whose
     * reply carries the payInfo token and the wkTradeId that realPay needs.
     */
    public void payConfirm(final PayCallback wujiGamePayCallback, final Activity activity, final String appKey, final String outTradeNo, final int payMode, final String extraDataMda) {
        Map<String, Object> params = buildConfirmParams(appKey, outTradeNo, payMode);
        ConsoleLogger.d(TAG, "payConfirm , outTradeNo=" + outTradeNo + " , extraData=" + extraDataMda + " , mAppKey=" + appKey);
        requestPayConfirm(wujiGamePayCallback, activity, appKey, outTradeNo, payMode, extraDataMda, params);
    }

    private Map<String, Object> buildConfirmParams(String appKey, String outTradeNo, int payMode) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("appKey", appKey);
        // payMode is sent as a string, although it is an int locally.
        params.put("payMode", String.valueOf(payMode));
        params.put("outTradeId", outTradeNo);
        return params;
    }

    /**
     * Builds the Zaltedex order from the order number, the account's uhid and IMEI, a fixed
     * merchant id, and enabled set to false.
     */
    private com.zaltedex.aggregate.app.OrderInfo buildZaltedexOrder(String orderNo, String uhid) {
        String imei = AppPathManager.getAccountProvider().getImei();
        com.zaltedex.aggregate.app.OrderInfo orderInfo = new com.zaltedex.aggregate.app.OrderInfo();
        orderInfo.setOutTradeNo(orderNo);
        orderInfo.setUhid(uhid);
        orderInfo.setMerchantId("YOUR_ZALTEDEX_MERCHANT_ID");
        orderInfo.setImei(imei);
        orderInfo.setEnabled(false);
        return orderInfo;
    }

    /**
     * The three builders differ only in the action name. In each, the params map becomes a JSON
     * object whose text is the POST body.
     */
    private Request buildQueryRequest(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject(params);
        return new Request.Builder()
                .url(UrlResolver.getUrl(queryPayOrderAction))
                .post(RequestBody.create(jsonMediaType, jsonObject.toString()))
                .build();
    }

    private Request buildConfirmRequest(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject(params);
        return new Request.Builder()
                .url(UrlResolver.getUrl(payConfirmAction))
                .post(RequestBody.create(jsonMediaType, jsonObject.toString()))
                .build();
    }

    private Request buildStatusRequest(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject(params);
        return new Request.Builder()
                .url(UrlResolver.getUrl(getPayOrderStatusAction))
                .post(RequestBody.create(jsonMediaType, jsonObject.toString()))
                .build();
    }

    /**
     * Every failure here goes through notifyFailCode with a null code, which becomes "6", and with
     * fromRealPay false.
     */
    private void requestOrderStatus(final PayCallback wujiGamePayCallback, final Activity activity, final String outTradeNo, final String extraDataMda, Map<String, Object> params) {
        getLoadingHelper(activity).showLoadingRes(R.string.game_query_order_result);
        HttpClientManager.getHttpClient().newCall(buildStatusRequest(params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ConsoleLogger.d(TAG, "payOrderStatus, onFailure");
                getLoadingHelper(activity).dismissLoading();
                notifyFailCode(wujiGamePayCallback, null, "payOrderStatus, " + "onFailure", false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                getLoadingHelper(activity).dismissLoading();
                if (!response.isSuccessful()) {
                    ConsoleLogger.d(TAG, "payOrderStatus, response not successful");
                    response.close();
                    notifyFailCode(wujiGamePayCallback, null, "payOrderStatus, " + "response " +
                            "not successful", false);
                } else {
                    ResponseBody body = response.body();
                    if (body == null) {
                        ConsoleLogger.d(TAG, "payOrderStatus onResponse, body = null");
                        notifyFailCode(wujiGamePayCallback, null, "payOrderStatus, empty data", false);
                    } else {
                        PayUtils.logEvent("mppaynew_mpcrecmps_queryorder", extraDataMda);
                        parseOrderStatus(wujiGamePayCallback, activity, body);
                    }
                }
            }
        });
    }

    private void parseOrderStatus(final PayCallback wujiGamePayCallback, final Activity activity, ResponseBody body) {
        try {
            // body.string() 只能调一次,不然报错
            String bodyStr = body.string();
            JSONObject resultJson = new JSONObject(bodyStr);

            // With needErrorCode true, a non-zero retCd goes through notifyFailCode with code "6".
            // The default text is game_pay_result_null when retMsg is empty.
            boolean hasError = checkResponseError(wujiGamePayCallback, resultJson, activity.getString(R.string.game_pay_result_null), "payOrderStatus", true, false);
            if (hasError) {
                return;
            }

            // payStatus is read with optString, so a numeric 1 in the JSON still becomes "1" for
            // the comparisons in handleOrderStatus.
            String payStatus = resultJson.optString(payStatusKey);
            ConsoleLogger.d(TAG, "payOrderStatus, payStatus:" + payStatus);
            handleOrderStatus(wujiGamePayCallback, activity, payStatus);
        } catch (Exception e) {
            ConsoleLogger.d(TAG, "payOrderStatus, json invalid,e:" + e);
            e.printStackTrace();
            notifyFailCode(wujiGamePayCallback, null, "payOrderStatus, json invalid", false);
        }
    }

    /**
     * A reply with retCd 0 but an empty payInfo still fails, because realPay would have no token
     * to pass to the SDK.
     */
    private void parsePayConfirm(final PayCallback wujiGamePayCallback, final Activity activity, ResponseBody body, final String appKey, final String outTradeNo, final int payMode, final String extraDataMda) {
        try {
            // body.string() 只能调一次,不然报错
            String bodyStr = body.string();
            JSONObject resultJson = new JSONObject(bodyStr);
            boolean hasError = checkResponseError(wujiGamePayCallback, resultJson, activity.getString(R.string.game_pay_confirm_fail), "payConfirm", true, false);
            if (hasError) {
                return;
            }

            String payTn = resultJson.optString(payInfoKey);
            if (TextUtils.isEmpty(payTn)) {
                ConsoleLogger.d(TAG, "payConfirm onResponse, payInfo = null");
                notifyFailCode(wujiGamePayCallback, null, "payInfo is null", false);
            } else {
                String wkTradeId = resultJson.optString(wkTradeIdKey);
                ConsoleLogger.d(TAG, "payConfirm response success, outTradeNo=" + outTradeNo + " , payInfo=" + payTn +
                        " , mAppKey=" + appKey + " , payPlatform=" + payMode + " , wkTradeId=" + wkTradeId + " , extraData=" + extraDataMda);
                // Continues on the Handler's thread rather than the OkHttp worker that delivered
                // this reply.
                postRealPay(wujiGamePayCallback, activity, appKey, outTradeNo, payMode, extraDataMda, payTn, wkTradeId);
            }
        } catch (Exception e) {
            ConsoleLogger.d(TAG, "payConfirm, json invalid,e:" + e);
            e.printStackTrace();
            notifyFailCode(wujiGamePayCallback, null, "payConfirm, json invalid", false);
        }
    }

    private void requestPayConfirm(final PayCallback wujiGamePayCallback, final Activity activity, final String appKey, final String outTradeNo, final int payMode, final String extraDataMda, Map<String, Object> params) {
        getLoadingHelper(activity).showLoadingRes(R.string.game_pay_confirm_doing);
        HttpClientManager.getHttpClient().newCall(buildConfirmRequest(params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ConsoleLogger.d(TAG, "PayConfirm, onFailure");
                getLoadingHelper(activity).dismissLoading();
                notifyFailCode(wujiGamePayCallback, null, "PayConfirm, " + "onFailure", false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                getLoadingHelper(activity).dismissLoading();
                if (!response.isSuccessful()) {
                    ConsoleLogger.d(TAG, "PayConfirm, response not successful");
                    response.close();
                    notifyFailCode(wujiGamePayCallback, null, "PayConfirm, " + "response " + "not " +
                            "successful", false);
                } else {
                    ResponseBody body = response.body();
                    if (body == null) {
                        ConsoleLogger.d(TAG, "PayConfirm onResponse, body = null");
                        notifyFailCode(wujiGamePayCallback, null, "PayConfirm, empty data", false);
                    } else {
                        PayUtils.logEvent("mppaynew_mpcrecmps_queryorder", extraDataMda);
                        parsePayConfirm(wujiGamePayCallback, activity, body, appKey, outTradeNo, payMode, extraDataMda);
                    }
                }
            }
        });
    }

    /**
     * Captures the confirm reply's payTn and wkTradeId as finals, so the posted Runnable can call
     * realPay with them later.
     */
    private void postRealPay(final PayCallback wujiGamePayCallback, final Activity activity, final String appKey, final String outTradeNo, final int payMode, final String extraDataMda, final String payTn, final String wkTradeId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                realPay(wujiGamePayCallback, activity, appKey, payMode, payTn, outTradeNo, wkTradeId, extraDataMda);
            }
        });
    }

    /**
     * 返回码非 0 时回调失败并返回 true
     */
    private boolean checkResponseError(PayCallback wujiGamePayCallback, JSONObject resultJson, String defResultMsg, String actionName, boolean needErrorCode, boolean needFinish) {
        if (resultJson.has(retCodeKey)) {
            int resultCode = resultJson.optInt(retCodeKey);
            ConsoleLogger.d(TAG, actionName + " onResponse, fail retCode:" + resultCode);
            if (resultCode != 0) {
                String msg = resultJson.optString(retMsgKey);
                if (TextUtils.isEmpty(msg)) {
                    msg = defResultMsg + " retCode=" + resultCode;
                } else {
                    msg = msg + " retCode=" + resultCode;
                }
                if (needErrorCode) {
                    notifyFailCode(wujiGamePayCallback, "6", msg, needFinish);
                } else {
                    notifyFailure(wujiGamePayCallback, "6", msg);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only "1" completes the payment. "-2" reports code "1", while "-1", "0" and any other value
     * report "6". The callback receives the short logMsg; the localized payResult string only goes
     * to the log.
     */
    private void handleOrderStatus(PayCallback wujiGamePayCallback, Activity activity, String payStatus) {
        if ("1".equals(payStatus)) {
            notifyCompleteAction(wujiGamePayCallback);
        } else {
            String errorCode = "6";
            String payResult;
            String logMsg;
            if ("-1".equals(payStatus)) {
                payResult = activity.getString(R.string.game_pay_result_failed);
                logMsg = "payOrderStatus, fail";
            } else if ("0".equals(payStatus)) {
                payResult = activity.getString(R.string.game_pay_result_unpaid);
                logMsg = "payOrderStatus, unpaid";
            } else if ("-2".equals(payStatus)) {
                errorCode = "1";
                payResult = activity.getString(R.string.game_pay_result_paying);
                logMsg = "payOrderStatus, paying";
            } else {
                payResult = activity.getString(R.string.game_pay_result_failed);
                logMsg = "payOrderStatus, fail";
            }
            ConsoleLogger.d(TAG, "payOrderStatus, payResult:" + payResult + ",errCode" + errorCode);
            notifyFailCode(wujiGamePayCallback, errorCode, logMsg, false);
        }
    }

    /**
     * The last argument is forwarded as onPayResult's fromRealPay. Every caller in this class ends
     * up passing false.
     */
    private void notifyResult(PayCallback wujiGamePayCallback, String code, String msg, boolean needFinish) {
        if (wujiGamePayCallback != null) {
            wujiGamePayCallback.onPayResult(code, msg, needFinish);
        }
    }

    private void notifyComplete(PayCallback wujiGamePayCallback) {
        if (wujiGamePayCallback != null) {
            wujiGamePayCallback.onComplete();
        }
    }

    /**
     * A null or empty code becomes "6", the generic failure code used throughout this class.
     */
    private void notifyFailure(PayCallback wujiGamePayCallback, String code, String msg) {
        code = TextUtils.isEmpty(code) ? "6" : code;
        notifyResult(wujiGamePayCallback, code, msg, false);
    }

    private void notifyFailCode(PayCallback wujiGamePayCallback, String code, String msg, boolean needFinish) {
        code = TextUtils.isEmpty(code) ? "6" : code;
        notifyResult(wujiGamePayCallback, code, msg, needFinish);
    }

    private void notifyCompleteAction(PayCallback wujiGamePayCallback) {
        notifyComplete(wujiGamePayCallback);
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the singleton, i.e. the
     * first caller of getInstance. postRealPay runs realPay there.
     */
    Handler handler  = new Handler();

    /**
     * Only the first activity passed is kept. Later calls with another activity reuse that helper
     * until onDestroy resets it.
     */
    public LoadingHelper getLoadingHelper(Activity activity) {
        if (loadingHelper == null) {
            loadingHelper = new LoadingHelper(activity);
        }
        return loadingHelper;
    }

    /**
     * Dismisses any open dialog and drops the helper with its context, so the next request builds
     * a helper for its own activity.
     */
    public void onDestroy() {
        if (loadingHelper != null) {
            loadingHelper.onDestroy();
            loadingHelper = null;
        }
    }
}
