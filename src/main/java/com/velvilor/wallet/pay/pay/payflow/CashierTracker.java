/*
 * Collects analytics for the cashier payment flow in one lazily created singleton. Each method
 * reads fields from the cashier response, the pre-order response or the auth-pay request and
 * passes them to the reporting helpers. Most methods build a fresh map and send it at once.
 * reportOrderResponse instead only fills the shared trackingParams map, which keeps its entries
 * across calls on the single instance until the same key is written again. recordOutTradeNo and
 * recordRealNameInput also cache the merchant order number in PayInfoHolder before reporting.
 */
package com.velvilor.wallet.pay.pay.payflow;

import android.content.Context;

import com.example.analysis.tool.TimeFormatter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvilor.core.util.DateUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter2;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.pay.bean.PayInfoHolder;
import com.velvilor.wallet.pay.bean.SPStartPayParams;
import com.velvilor.wallet.pay.entry.PayEntryHelper;
import com.velvilor.wallet.pay.pay.bean.SPAuthPayRequest;
import com.velvilor.wallet.pay.pay.bean.SPCashierResultObject;
import com.velvilor.wallet.pay.pay.respone.SPCashierRespone;

import java.util.HashMap;
import java.util.Map;

public class CashierTracker {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile CashierTracker instance = null;
    /**
     * Filled only by reportOrderResponse and never sent from here. Because the instance lives for
     * the whole process, a key written for an earlier order stays until it is overwritten. For
     * example, "result" is written only when vouchers are present, so an older value can remain.
     */
    public Map<String, String> trackingParams;

    /**
     * Private, so getInstance is the only way to obtain the tracker.
     */
    private CashierTracker() {
        trackingParams = new HashMap<String, String>();
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static CashierTracker getInstance() {
        if (instance == null) {
            synchronized (CashierTracker.class) {
                if (instance == null) {
                    instance = new CashierTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Caches the merchant order number, then reports the page start with the current time
     * formatted by DateUtils, the order number and the merchant id. Does nothing when the response
     * or its result object is null.
     */
    public void recordOutTradeNo(Context context, SPCashierRespone cashierRespone) {
        if (cashierRespone != null && cashierRespone.getResultObject() != null) {
            {//支付记录缓存
                PayInfoHolder.getInstance().setOutTradeNo(cashierRespone.getResultObject().getOutTradeNo());
            }

            AnalyticsReporter.reportPageStarted(context, DateUtils.formatDateTimeMillis(System.currentTimeMillis()), cashierRespone.getResultObject().getOutTradeNo(), cashierRespone.getResultObject().getMchId());
        }
    }

    /**
     * Caches the order number the same way, then reports a pay-method event with the fixed tag
     * "wallet_RealNameInputPwd" and the caller's reason. The time here is formatted by
     * TimeFormatter, not DateUtils.
     */
    public void recordRealNameInput(Context context, SPCashierRespone cashierRespone, String reason) {
        if (cashierRespone != null && cashierRespone.getResultObject() != null) {
            PayInfoHolder.getInstance().setOutTradeNo(cashierRespone.getResultObject().getOutTradeNo());
            AnalyticsReporter.reportCashierPayMethod(context,
                    TimeFormatter.formatTime(System.currentTimeMillis()),
                    cashierRespone.getResultObject().getOutTradeNo(),
                    cashierRespone.getResultObject().getMchId(),
                    "wallet_RealNameInputPwd",
                    reason);
        }
    }

    /**
     * Sends one flat map of order, payment-method and outcome fields as raw data. It returns
     * without reporting unless the cashier response, its result object and the pre-order response
     * are all present.
     */
    public void reportPayResult(Context context, SPStartPayParams startPayParams,
                                SPCashierRespone cashierRespone, PreOrderRespone preOrderRespone,
                                String responseCode, String responseMsg) {
        if (cashierRespone == null || cashierRespone.getResultObject() == null || preOrderRespone == null) {
            return;
        }
        if (startPayParams.chosenCard == null || PayEntryHelper.isCreditCardType(startPayParams.chosenCard.cardType)) {

        }

        SPCashierResultObject cashierResultObject = cashierRespone.getResultObject();
        Map<String, String> payMap = new HashMap<String, String>();
        payMap.put("merchantNo", cashierResultObject.getMchId());
        payMap.put("merchantOrderNo", cashierResultObject.getOutTradeNo());
        payMap.put("payOrderNo", preOrderRespone.getPrepayId());
        // The original order amount is sent under "orderAmount". reportOrderResponse stores the
        // actual payment amount under the same key.
        payMap.put("orderAmount", cashierResultObject.getOrigOrderAmount());
        payMap.put("discount_amount", cashierResultObject.getDiscountAmount());
        // Reports "newcard" when the chosen card's description equals the new-card label,
        // otherwise the card's paymentType, or null when no card is chosen.
        payMap.put("payMethod", startPayParams != null && startPayParams.chosenCard != null && startPayParams.chosenCard.desc.equals(context.getString(R.string.wifipay_new_card_pay_text)) ? "newcard" : (startPayParams.chosenCard != null ? startPayParams.chosenCard.paymentType : null));
        // The bank code is the literal string "null" when no card is chosen, and also when the
        // card's paymentType is "BALANCE", matched ignoring case. Otherwise it is the card's bank
        // code.
        payMap.put("bankcode", startPayParams.chosenCard == null ? "null" : ("BALANCE".equalsIgnoreCase(startPayParams.chosenCard.paymentType) ? "null" : startPayParams.chosenCard.bankCode));
        payMap.put("PWResposeCode", responseCode);
        payMap.put("PWResposeMessage", responseMsg);
        // Gives "LX-16400_B" when DeviceInfo2 reports that feature and "LX-16400_A" otherwise.
        payMap.put("tunnel", "LX-16400_" + (DeviceInfo2.getInstance().hasFeature("LX-16400") ? "B" : "A"));
        AnalyticsReporter.reportRawDataAlt(context, payMap);
    }

    /**
     * Sends a select-card event. input is sent both as the top-level "input" and as "cardid"
     * inside "content", and credit is sent as "cardCount". For example, input "12" and credit "3"
     * give content {"cardCount":"3","cardid":"12"}.
     */
    public void reportCardInfo(Context context, String type, String input, String credit) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cashierType", type);
        map.put("input", input);
        // Building the content with a Gson JsonObject makes toString produce valid JSON with
        // quoted, escaped values.
        JsonObject json = new JsonObject();
        json.addProperty("cardCount", credit);
        json.addProperty("cardid", input);
        map.put("content", json.toString());
        AnalyticsReporter.sendEventAsync(context, EventNames.selectCardQuan, map, 3);
    }

    /**
     * Reports the prepay request with the current time, the request's merchant order number and
     * prepay id, and the merchant id taken from the cashier response's result object.
     */
    public void reportAuthPay(Context context, SPAuthPayRequest authPayRequest, SPCashierRespone cashierRespone) {
        String orderRequestTime = DateUtils.formatDateTimeMillis(System.currentTimeMillis());
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderRequestTime", orderRequestTime);
        map.put("mercantOrderNo", authPayRequest.getOutTradeNo());
        if (authPayRequest != null) {
            map.put("payOrderNo", authPayRequest.getPrepayId());
        }
        map.put("merchantNo", cashierRespone.getResultObject().getMchId());
        AnalyticsReporter.sendEventAsync(context, EventNames.prepayReq, map, 3);
    }


    /**
     * Reports the password-entry payment event with the order fields, the number of digits typed
     * so far, the fixed flag "true" and the caller's biz and attach codes. It returns early when
     * either response or the result object is null.
     */
    public void reportPasswordInput(Context context, SPCashierRespone cashierRespone,
                                    PreOrderRespone preOrderRespone, SPSixInputBox sixInputBox,
                                    String bizCode, String bizMessage, String attachCode) {
        if (cashierRespone == null || cashierRespone.getResultObject() == null || preOrderRespone == null) {
            return;
        }
        SPCashierResultObject cashierResultObject = cashierRespone.getResultObject();
        if (sixInputBox != null) {
            String.valueOf(sixInputBox.getCurrentLength());
        }
        // Appending "" turns the digit count into a string, so 6 entered digits are sent as "6".
        AnalyticsReporter.reportCashierPayment(context, cashierResultObject.getMchId(), cashierResultObject.getOutTradeNo(), preOrderRespone.getPrepayId(), cashierResultObject.getOrigOrderAmount(), cashierResultObject.getDiscountAmount(), sixInputBox.getCurrentLength() + "", "true", bizCode, bizMessage, attachCode);

    }

    /**
     * Only stores the order-response fields in trackingParams and sends nothing. Cashier fields
     * are written only when that response is non-null, the tunnel is written every time, and
     * payOrderNo is written when the pre-order response is non-null.
     */
    public void reportOrderResponse(Context context, SPCashierRespone cashierRespone, PreOrderRespone preOrderRespone) {
        if (cashierRespone != null) {
            trackingParams.put("orderResposeTime", DateUtils.formatDateTimeMillis(System.currentTimeMillis()));
            trackingParams.put("orderResposeCode", cashierRespone.getResultCode());
            trackingParams.put("orderResposeMessage", cashierRespone.getResultMessage());
            // With no result object the order number is stored as "" rather than left over from an
            // earlier call.
            trackingParams.put("merchantOrderNo", cashierRespone.getResultObject() != null ? cashierRespone.getResultObject().getOutTradeNo() : "");
            trackingParams.put("cashierType", "native");
            if (cashierRespone.getResultObject() != null) {
                trackingParams.put("orderAmount", cashierRespone.getResultObject().getActPaymentAmount());
                trackingParams.put("discount", cashierRespone.getResultObject().getDiscountAmount());
                trackingParams.put("merchantNo", cashierRespone.getResultObject().getMchId());
                if (cashierRespone.getResultObject().getVouchers() != null) {
                    // The voucher list is stored as one JSON string, made by a new Gson instance
                    // on each call.
                    trackingParams.put("result", new Gson().toJson(cashierRespone.getResultObject().getVouchers()));
                }
            }
            trackingParams.put("isUnifiedPays", "true");
            trackingParams.put("authenticationType", cashierRespone.getResultObject() != null ? cashierRespone.getResultObject().getAuthenticationType() : "");  //客户认证方式

            // 免密协议信息
            trackingParams.put("showWithoutPayPwdContract", cashierRespone.getResultObject() != null && cashierRespone.getResultObject().isShowWithoutPayPwdContract() ? "true" : "false");  //是否显示免密支付的协议
            // The member and the contract title are recorded only when the contract is shown and
            // its object is present. This matches a "true" in showWithoutPayPwdContract.
            if (cashierRespone.getResultObject() != null && cashierRespone.getResultObject().isShowWithoutPayPwdContract() && cashierRespone.getResultObject().getWithoutPayPwdContract() != null) {
                trackingParams.put("withoutPayPwdMember", cashierRespone.getResultObject().getWithoutPayPwdContract().getWithoutPayPwdMember());
                trackingParams.put("contractTitle", cashierRespone.getResultObject().getWithoutPayPwdContract().getContractTitle()); //协议标题
            }
        }
        // Written even when the cashier response is null, so the tunnel group is present after any
        // call.
        CashierTracker.getInstance().trackingParams.put("tunnel", "LX-16400_" + (DeviceInfo2.getInstance().hasFeature("LX-16400") ? "B" : "A"));
        if (preOrderRespone != null) {
            trackingParams.put("payOrderNo", preOrderRespone.getPrepayId());
        }
    }

    /**
     * Starts an AnalyticsReporter2 session keyed by merchant id and prepay id, then reports the
     * merchant order. Does nothing when the pre-order response is null.
     */
    public void reportPreOrder(Context context, PreOrderRespone preOrderRespone) {
        if (preOrderRespone != null) {
            AnalyticsReporter2.startSession(context, preOrderRespone.getMchId(), preOrderRespone.getPrepayId());
            AnalyticsReporter.reportMerchantOrder(context, preOrderRespone.getPrepayId());
        }
    }

}
