/*
 * Starts a payment for a game order. startPayment sends analytics events, posts the order id and
 * app key to the order service, and passes the reply to launchCheckstand when it carries a
 * payToken. launchCheckstand runs on the UI thread: it configures the XPayH5 singleton, installs a
 * result callback, and opens either the generic payment page or a method-specific cashier. The
 * JSON built in startPayment is the payload of every analytics event for that order. Outcomes
 * reach the game only through payHandle, which may be null and is checked before each call.
 */
package com.qx.wuji.games.action.pay;

import android.text.TextUtils;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.console.ConsoleLogger;
import com.qx.wuji.apps.util.ImageLoader;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.setting.oauth.HttpClientManager;
import com.qx.wuji.games.runtime2.GameCoreRuntime;
import com.qx.wuji.pms.network.UrlResolver;
import com.zennora.open.xpay.XPayH5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 发起服务端请求订单并调起支付宝或者微信
 */

public class PayOrderRequest {
    private static final String TAG = PayOrderRequest.class.getSimpleName();
    /**
     * Passed to UrlResolver.resolveUrl to get the order-service endpoint.
     */
    private final String serviceId = "04300300";
    final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private String appKey;
    private CocosGameHandle.GameWujiPayHandle payHandle;

    public PayOrderRequest(ActivityTracker cashierContext, CocosGameHandle.GameWujiPayHandle payHandle) {
        // The app key is captured at construction and sent with every order request from this
        // instance.
        appKey = cashierContext.getAppKey();
        this.payHandle = payHandle;
    }

    public boolean startPayment(String orderId, String method) {
        ConsoleLogger.debug(TAG, "start pay orderId = " + orderId);
        JSONObject jsonObject = new JSONObject();
        // If building or reporting this event fails, the error is ignored and the order request
        // still goes out.
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("appKey", appKey);
            jsonObject.put("type", ActivityTracker.getUserType());
            AppPathManager.getEventReporter().report("mppaynew_mpcrecmc_apply", jsonObject.toString());
        } catch (Exception e) {
            //do noting
        }

        // Maps the method name to the code launchCheckstand branches on: "wechat" gives 1,
        // "alipay" 2, "wallet" 3. Empty, null or any other name gives 0, which opens the generic
        // payment page.
        int wkPayMethod = 0;
        if (!TextUtils.isEmpty(method)) {
            if (method.equals("wechat")) {
                wkPayMethod = 1;
            } else if (method.equals("alipay")) {
                wkPayMethod = 2;
            } else if (method.equals("wallet")) {
                wkPayMethod = 3;
            }
        }

        // 服务端创建订单的req
        final String orderJson = jsonObject.toString();
        AppPathManager.getEventReporter().report("mppaynew_mpcsendmps_apply", orderJson);
        Map<String, Object> orderParams = new HashMap<String, Object>(2);
        orderParams.put("appKey", appKey);
        // The server receives the order id under the key "outTradeId".
        orderParams.put("outTradeId", orderId);
        final int finalPayMethod = wkPayMethod;
        Call orderCall = HttpClientManager.getHttpClient().newCall(buildOrderRequest(orderParams));
        // enqueue is asynchronous, so startPayment returns true before any result exists; success
        // or failure arrives later through payHandle.
        orderCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (payHandle != null) {
                    payHandle.onFailure("-1", e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response is closed and reported without reading its body.
                if (!response.isSuccessful()) {
                    response.close();
                    if (payHandle != null) {
                        payHandle.onFailure("-1", "response not successful");
                    }
                    return;
                }
                final ResponseBody body = response.body();

                if (body == null) {
                    if (payHandle != null) {
                        payHandle.onFailure("-1", "empty data");
                    }
                    return;
                }

                // 接收服务端报文
                AppPathManager.getEventReporter().report("mppaynew_mpcrecmps_order", orderJson);
                String orderStr = body.string();
                try {
                    JSONObject order = new JSONObject(orderStr);
                    // 验证返回的数据有效性
                    String payToken = order.optString("payToken");
                    if (TextUtils.isEmpty(payToken)) {
                        if (payHandle != null) {
                            payHandle.onFailure("-1", "payToken is null");
                        }
                        return;
                    }
                    // The parsed server reply is the source of the fields that buildPayParams
                    // copies.
                    launchCheckstand(finalPayMethod, order, orderJson, orderId);
                } catch (Exception e) {
                    // A reply that is not valid JSON, or any exception raised during the launch
                    // call, is reported as "json invalid".
                    e.printStackTrace();
                    if (payHandle != null) {
                        payHandle.onFailure("-1", "json invalid");
                    }
                }
            }
        });
        return true;
    }

    private void launchCheckstand(final int payMethod, final JSONObject order, final String orderJson, final String orderId) {
        // 调起收银台
        ImageLoader.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // XPayH5 is a shared singleton, so debug mode, platform name and callback are set
                // again before each payment.
                XPayH5.getInstance().setDebugMode(AppPathManager.getPayConfig().isDebugMode());
                XPayH5.getInstance().setPlatformName(AppPathManager.getPayConfig().getPayPlatform());
                XPayH5.getInstance().setPayCallback(new XPayH5.PayCallback() { // 设置支付回调
                    @Override
                    public void onPayEnd(int resultCode, String resultMsg) {
                        // Result codes are mapped as follows: 1 gives 0 (success); 10 and 3 give
                        // 1; 0 gives 2; -1 gives 4; -2 and -3 give 6. For example, a resultCode of
                        // -3 ends in onFailure("6", resultMsg).
                        int wuji_code = 1;// 1 默认为支付失败返回值
                        switch (resultCode) {
                            case 1:
                                wuji_code = 0;
                                break;
                            case 10:
                                wuji_code = 1;
                                break;
                            case 0:
                                wuji_code = 2;
                                break;
                            case 3:
                                wuji_code = 1;
                                break;
                            case -1:
                                wuji_code = 4;
                                break;
                            case -2:
                            case -3:
                                wuji_code = 6;
                                break;

                            // 收银台埋点
                            case 60:
                                // Codes 60–63, -61 and -63 only report an analytics event and
                                // return without notifying the game.
                                AppPathManager.getEventReporter().report("mppaynew_mpcrecops_show_checkstand", orderJson);
                                return;
                            case 62:
                                AppPathManager.getEventReporter().report("mppaynew_mpcrecops_show_wallet", orderJson);
                                return;
                            case 61:
                                AppPathManager.getEventReporter().report("mppaynew_mpcrecops_show_wechat", orderJson);
                                return;
                            case 63:
                                AppPathManager.getEventReporter().report("mppaynew_mpcrecops_show_alipay", orderJson);
                                return;
                            case -61:
                                AppPathManager.getEventReporter().report("mppaynew_mpcrecops_no_wechat", orderJson);
                                return;
                            case -63:
                                AppPathManager.getEventReporter().report("mppaynew_mpcrecops_no_alipay", orderJson);
                                return;
                            // 生命周期日志
                            case 2:
                                // Code 2 reports resultMsg as a lifecycle entry together with the
                                // order JSON. Any other unlisted code returns silently, so the
                                // game hears nothing for it.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("data", orderJson);
                                    jsonObject.put("lifecycle", resultMsg);
                                }catch (Exception e){

                                }
                                AppPathManager.getEventReporter().report("minipro_checkstand_lifecycle",jsonObject.toString());
                                return;
                            default:
                                return;
                        }
                        // Reached only by the mapped result codes: one result event is sent, then
                        // a success or failure event and the matching payHandle call.
                        AppPathManager.getEventReporter().report("mppaynew_mpcsendmc_result", orderJson);
                        if (wuji_code == 0) {
                            AppPathManager.getEventReporter().report("mppaynew_mpcrecops_resultsucc", orderJson);
                            if (payHandle != null) {
                                payHandle.onSuccess();
                            }
                        } else {
                            AppPathManager.getEventReporter().report("mppaynew_mpcrecops_resultfail", orderJson);
                            if (payHandle != null) {
                                payHandle.onFailure(String.valueOf(wuji_code), resultMsg);
                            }
                        }
                    }
                });
                WujiAppActivity activity = GameCoreRuntime.getInstance().getActivity();
                // Checked after the callback is installed; a missing activity ends in onFailure
                // and no cashier opens.
                if (activity == null) {

                    if (payHandle != null) {
                        payHandle.onFailure("-1", "activity is null");
                    }
                    return;
                }
                String result = buildPayParams(order, orderId); // 服务端下单接口返回参数
                // Code 0 calls startPay with only the built params. Codes 1–3 open the cashier
                // with a method-specific option string and the method name.
                if (payMethod == 0) {
                    XPayH5.getInstance().startPay(activity, result);
                } else if (payMethod == 1) {
                    XPayH5.getInstance().openCashier(activity, result, true, " {'wechat_pay': 'wechat_pay_h5'}", "wechat");
                } else if (payMethod == 2) {
                    XPayH5.getInstance().openCashier(activity, result, true, "{'ali_pay': 'ali_pay_h5'}", "alipay");

                } else if (payMethod == 3) {
                    XPayH5.getInstance().openCashier(activity, result, true, " {'lianshang_pay': 'lswallet'}", "wallet");
                }
                // Reported after the launch call, whichever branch ran.
                AppPathManager.getEventReporter().report("mppaynew_mpcapyops_pay", orderJson);
            }
        });
    }

    /**
     * XPayh5接入
     * 请求后台下单返回数据结构支付拼接请求
     */
    private static String buildPayParams(JSONObject payInfo, String outTradeId) {
        // Reshapes the server reply into nested payBizData and payBaseData objects, renaming
        // camelCase keys to snake_case. Missing keys become empty strings through optString;
        // version and service_name are fixed values.
        JSONObject orderParams = new JSONObject();
        JSONObject payBizData = new JSONObject();
        JSONObject payBaseData = new JSONObject();
        try {
            payBizData.put("pay_token", payInfo.optString("payToken"));
            payBizData.put("security_type", payInfo.optString("securityType"));
            payBizData.put("transaction_id", payInfo.optString("wkTradeId"));
            payBizData.put("out_trade_id", outTradeId);
            payBizData.put("sign", payInfo.optString("sign"));
            payBaseData.put("appid", payInfo.optString("appId"));
            payBaseData.put("out_user_id", payInfo.optString("outUserId"));
            payBaseData.put("request_id", payInfo.optString("requestId"));
            payBaseData.put("version", "2");
            payBaseData.put("service_name", "paymentAccessRequest");
            payBaseData.put("client_user_id", payInfo.optString("clientUserId"));
            payBaseData.put("platform", payInfo.optString("platform"));
            payBaseData.put("time_stamp", payInfo.optString("timeStamp"));
            payBaseData.put("language", payInfo.optString("language"));
            payBaseData.put("compress_type", payInfo.optString("compressType"));
            payBaseData.put("merchant_id", payInfo.optString("merchantId"));
            payBaseData.put("guest_id", payInfo.optString("guestId"));
            orderParams.put("payBizData", payBizData);
            orderParams.put("payBaseData", payBaseData);
        } catch (JSONException e) {

        }
        // If a JSONException occurs, the partly filled object is still returned.
        return orderParams.toString();
    }


    private Request buildOrderRequest(Map<String, Object> params) {
        // Serializes the parameter map as a JSON body and POSTs it with the UTF-8 JSON media type.
        JSONObject jsonParams = new JSONObject(params);
        return new Request.Builder().url(UrlResolver.resolveUrl(serviceId))
                .post(RequestBody.create(jsonMediaType, jsonParams.toString()))
                .build();
    }

}
