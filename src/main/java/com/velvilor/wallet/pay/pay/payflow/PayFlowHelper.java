/*
 * Drives a wallet payment from a merchant pre-order to its result. requestCashier sends the
 * pre-order's signed fields and returns the cashier response. selectDefaultCard and
 * getDefaultVoucher then pick the starting card and voucher, and buildAuthPayRequest and
 * fillPayParams build the payment from the cashier response, the pre-order and the chosen card.
 * submitAuthPay sends it; success goes to handlePaySuccess and failure to handlePayFailure, and
 * each of them ends in a result screen, a dialog or a status sent back through PayResultSender.
 * Every step is a static method, and the only shared state is the PayInfoHolder singleton that
 * closeOrder reads.
 */
package com.velvilor.wallet.pay.pay.payflow;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.example.analysis.tool.TimeFormatter;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.MoneyUtils;
import com.velvilor.core.util.NumberUtils;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bizbase.config.AppConstants;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.helper.RiskHandler;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.bean.SPPayResultParams;
import com.velvilor.wallet.bizbase.bean.SPResponseCode;
import com.velvilor.wallet.bizbase.request.SetupRequest;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.response.SPHomeConfigResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.CouponPayDialog;
import com.velvilor.wallet.home.cache.HomeConfigCache;
import com.velvilor.wallet.home.code.handler.CodeHandler;
import com.velvilor.wallet.pay.activity.SPPayResultActivity;
import com.velvilor.wallet.pay.bean.PayInfoHolder;
import com.velvilor.wallet.pay.bean.SPStartPayParams;
import com.velvilor.wallet.pay.business.PayResultListener;
import com.velvilor.wallet.pay.pay.bean.BindCardListener;
import com.velvilor.wallet.pay.pay.bean.SPAuthPayRequest;
import com.velvilor.wallet.pay.pay.bean.SPVoucherBO;
import com.velvilor.wallet.pay.pay.request.AuthorizeRequest;
import com.velvilor.wallet.pay.pay.request.CloseRequest;
import com.velvilor.wallet.pay.pay.request.UnifiedPayRequest;
import com.velvilor.wallet.pay.pay.util.PayResultSender;
import com.velvilor.wallet.pay.pay.respone.SPAuthPayRespone;
import com.velvilor.wallet.pay.pay.respone.SPCashierRespone;
import com.velvilor.wallet.R;
import com.velvilor.wallet.user.modifypassword.RetrievePwdPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stateless holder of static steps; results reported to the caller use status 0 on success paths,
 * -2 on failure paths and -3 when the user backs out, each exit tagged with its own
 * callback_number.
 */
public class PayFlowHelper {
    /**
     * The seven pre-order fields, sign and signType included, are copied unchanged; the cashier
     * response is never returned and reaches the caller only through callback.
     */
    public static void requestCashier(final BaseActivity activity, PreOrderRespone orderRespone, final CashierCallback callback) {
        UnifiedPayRequest payRequest = new UnifiedPayRequest();
        payRequest.addParam("appId", orderRespone.getAppId());
        payRequest.addParam("mchId", orderRespone.getMchId());
        payRequest.addParam("prepayId", orderRespone.getPrepayId());
        payRequest.addParam("nonceStr", orderRespone.getNonceStr());
        payRequest.addParam("timestamp", orderRespone.getTimestamp());
        payRequest.addParam("signType", orderRespone.getSignType());
        payRequest.addParam("sign", orderRespone.getSign());
        payRequest.buildNetCall().execute(new GenericNetCallback<SPCashierRespone>() {
            @Override
            public void onSuccess(@NonNull SPCashierRespone respone, Object extra) {
                callback.onCashierResult(respone);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object extra) {
                // Login-expired codes return false and every other error returns true. Among the
                // login-expired codes, only "100" is passed to the callback, so for the others
                // onCashierError is never called.
                if (NetResponseCodes.getLoginExpiredCodes().contains(error.getCode())) {
                    if ("100".equals(error.getCode())) {
                        callback.onCashierError(error);
                    }
                    return false;
                }
                callback.onCashierError(error);
                return true;
            }
        });
    }

    /**
     * A null response or a missing result object counts as needing authentication, so this returns
     * true unless the server explicitly says otherwise.
     */
    public static boolean isAuthenticationRequired(SPCashierRespone respone) {
        return respone == null || respone.getResultObject() == null || respone.getResultObject().isNeedAuthenticate();
    }

    public static void closeOrder(SPCashierRespone respone) {
        // The close is sent only when the cashier response has a result object and PayInfoHolder
        // holds a non-empty merchant number; both order identifiers come from PayInfoHolder, not
        // from the response.
        if (respone != null && respone.getResultObject() != null && !TextUtils.isEmpty(PayInfoHolder.getInstance().getMerchantNo())) {
            CloseRequest closePayRequest = new CloseRequest();
            closePayRequest.addParam("merchantNo", PayInfoHolder.getInstance().getMerchantNo());
            closePayRequest.addParam("merchantOrderNo", PayInfoHolder.getInstance().getOutTradeNo());
            closePayRequest.buildNetCall().execute(new GenericNetCallback<SPBaseNetResponse>() {
                @Override
                public void onSuccess(@NonNull SPBaseNetResponse netResponse, Object extra) {
                    // Success only logs; nothing is reported back to any caller.
                    Logger2.log("NEW_PAY_TYPE", "\u5173\u95ed\u8ba2\u5355\u5b8c\u6210");
                }

                @Override
                public boolean handleError(@NonNull ErrorInfo error, Object extra) {
                    // Login-expired codes return false, so this callback does not claim them;
                    // every other error is absorbed with true and no user feedback.
                    if (NetResponseCodes.getLoginExpiredCodes().contains(error.getCode())) {
                        return false;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Merges three sources. outTradeNo and only the first coupon come from the cashier result, and
     * mchId and prepayId come from the pre-order. Example: with a null orderRespone and
     * additionalParams holding merchantNo "M1", mchId ends up "M1".
     */
    public static SPAuthPayRequest buildAuthPayRequest(SPCashierRespone cashierRespone, PreOrderRespone orderRespone, SPStartPayParams params, String payPwd, SPVoucherBO voucherBO, boolean noRealName) {
        SPAuthPayRequest request = new SPAuthPayRequest();
        if (cashierRespone != null && cashierRespone.getResultObject() != null) {
            request.setOutTradeNo(cashierRespone.getResultObject().getOutTradeNo());
            if (cashierRespone.getResultObject().getCouponDetails() != null
                    && cashierRespone.getResultObject().getCouponDetails().size() > 0) {
                request.setCouponId(cashierRespone.getResultObject().getCouponDetails().get(0).getCouponId());
            }
        }
        if (orderRespone != null) {
            request.setMchId(orderRespone.getMchId());
            request.setPrepayId(orderRespone.getPrepayId());
        }
        // The merchantNo fallback applies only when the pre-order gave an empty or missing mchId;
        // an empty merchantNo is ignored as well.
        if (TextUtils.isEmpty(request.getMchId())) {
            if (params != null && params.additionalParams != null && !TextUtils.isEmpty(params.additionalParams.get("merchantNo"))) {
                request.setMchId(params.additionalParams.get("merchantNo"));
            }
        }

        // Only CONVENIENCE and BALANCE set a payment type here; any other card type, such as
        // NEW_CARD, leaves paymentType and agreementNo unset.
        if (params != null && params.chosenCard != null) {
            String paymentType = params.chosenCard.paymentType;
            if ("CONVENIENCE".equals(paymentType)) {
                request.setAgreementNo(params.chosenCard.agreementNo);
                request.setPaymentType("CONVENIENCE");
            } else if ("BALANCE".equals(paymentType)) {
                request.setPaymentType("BALANCE");
            }
        }
        
        // The password is stored as given, including null or empty, while the voucher is set only
        // when it has a non-empty id.
        request.setPayPwd(payPwd);
        if (voucherBO != null && !TextUtils.isEmpty(voucherBO.getVoucherId())) {
            request.setVoucherId(voucherBO.getVoucherId());
        }
        // Applied last so it overrides the chosen card: a CONVENIENCE choice becomes BALANCE with
        // its agreementNo cleared.
        if (noRealName) {
            request.setPaymentType("BALANCE");

            request.setAgreementNo(null);
        }
        return request;
    }

    /**
     * Every getter value of request is passed to addParam unfiltered, so unset fields go through
     * as null; the boolean contract flag is sent as the text "true" or "false".
     */
    public static void submitAuthPay(final BaseActivity activity, final SPCashierRespone cashierRespone, SPAuthPayRequest request, final PreOrderRespone orderRespone, final PayResultListener callback) {
        AuthorizeRequest authorizeRequest = new AuthorizeRequest();
        authorizeRequest.addParam("mchId", request.getMchId());
        authorizeRequest.addParam("prepayId", request.getPrepayId());
        authorizeRequest.addParam("outTradeNo", request.getOutTradeNo());
        authorizeRequest.addParam("couponId", request.getCouponId());
        authorizeRequest.addParam("paymentType", request.getPaymentType());
        authorizeRequest.addParam("agreementNo", request.getAgreementNo());
        authorizeRequest.addParam("payPwd", request.getPayPwd());
        authorizeRequest.addParam("voucherId", request.getVoucherId());
        authorizeRequest.addParam("signWithoutPayPwdContract", String.valueOf(request.isSignWithoutPayPwdContract()));
        authorizeRequest.buildNetCall().execute(new GenericNetCallback<SPAuthPayRespone>() {
            @Override
            public void onStart(Object extra) {
                super.onStart(extra);
                activity.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(@NonNull SPAuthPayRespone respone, Object extra) {
                // Dialogs are cleared before branching so no loading or password dialog stays over
                // the result screen or the return to the merchant.
                activity.clearDialogs();
                // With a pre-order, isNeedSDPWalletResultPage chooses between the wallet's own
                // result screen and reporting status 0 with callback_number 0029 straight to the
                // caller.
                if (orderRespone != null) {
                    if (orderRespone.isNeedSDPWalletResultPage()) {
                        handlePaySuccess(activity, cashierRespone, respone, orderRespone);
                    } else {
                        Map<String, String> extParams = new HashMap<String, String>();
                        extParams.put("callback_number", "0029");
                        PayResultSender.sendResult(activity, 0, "\u5546\u6237\u652f\u4ed8\u6210\u529f", extParams);
                    }

                    // Analytics is sent only on this branch. If orderRespone is null, a successful
                    // payment sends no event.
                    Map<String, String> params = new HashMap<>();
                    params.put("ResposeCode", respone.getResultCode());
                    params.put("ResposeMessage", respone.getResultMessage());
                    params.put("type", "\u652f\u4ed8");
                    AnalyticsReporter.sendEventAsync(activity, "payResult", params, 1);
                } else if (activity.getIntent().hasExtra("AUTH_PAY_CODE")) { // the payment code's pay: its result page
                    // The current intent is copied so all its extras, including AUTH_PAY_CODE,
                    // carry over to the result activity.
                    activity.startActivity(new Intent(activity.getIntent()).setClass(activity, SPPayResultActivity.class));
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object extra) {
                activity.clearDialogs();

                // Unlike the success path, the failure event is sent before the login-expired
                // check, so every failed payment is counted.
                Map<String, String> params = new HashMap<>();
                params.put("ResposeCode", error.getCode());
                params.put("ResposeMessage", error.getMessage());
                params.put("type", "\u652f\u4ed8");
                AnalyticsReporter.sendEventAsync(activity, "payResult", params, 1);

                if (NetResponseCodes.getLoginExpiredCodes().contains(error.getCode())) {
                    return false;
                }
                // No pre-order is passed here; handlePayFailure does not read its orderRespone
                // argument.
                handlePayFailure(activity, cashierRespone, error, null, callback);
                return true;
            }

            @Override
            public void onCancel(Object extra) {
                super.onCancel(extra);
                activity.clearDialogs();
            }
        });
    }

    /**
     * Acts only when extra is an SPAuthPayRespone and does nothing otherwise; orderRespone must be
     * non-null because its red-packet flag is read first.
     */
    public static void handlePaySuccess(BaseActivity activity, SPCashierRespone cashierRespone, Object extra, PreOrderRespone orderRespone) {
        if (extra != null && extra instanceof SPAuthPayRespone) {
            SPAuthPayRespone respone = (SPAuthPayRespone) extra;
            activity.clearDialogs();
            // The red-packet flag is compared as the text "true"; those orders report status 0
            // with callback_number 0030 and close the activity instead of opening a result screen.
            if ("true".equals(orderRespone.getIsRedpacket())) {
                Logger2.log("NEW_PAY_TYPE", "\u7ea2\u5305\u53d1\u9001\u6210\u529f");
                SPPayResultParams params = new SPPayResultParams();
                params.setOrderId(respone.getResultObject().getOutTradeNo());
                params.setmReason(respone.getResultObject().getPaymentStatusDesc());
                params.setVoucherBO(respone.getResultObject().getVoucher());
                Map<String, String> extParams = new HashMap<String, String>();
                extParams.put("callback_number", "0030");
                PayResultSender.sendResult(activity, 0, "\u5546\u6237\u652f\u4ed8\u6210\u529f", extParams);
                activity.finish();
                activity.overridePendingTransition(0, R.anim.wifipay_activity_close_exit);
            } else {
                // Builds the result-screen extras from both responses; cashier fields are each
                // guarded by null checks, while the payment response itself is read without one
                // further down.
                SPPayResultParams params = new SPPayResultParams();
                final Intent intent = new Intent(activity, SPPayResultActivity.class);
                String paymentStatus = null;
                if (cashierRespone != null && cashierRespone.getResultObject() != null) {
                    params.setGoodsInfo(cashierRespone.getResultObject().getBody());
                    params.setMerchantOrderNo(cashierRespone.getResultObject().getOutTradeNo());
                }
                if (respone != null && respone.getResultObject() != null) {
                    paymentStatus = respone.getResultObject().getPaymentStatus();
                    params.setTradeTime(respone.getResultObject().getPaymentTime());
                    params.setBankName(respone.getResultObject().getBankName());
                    params.setCardNo(respone.getResultObject().getCardNo());
                    params.setOrderId(respone.getResultObject().getAcquireOrderNo());
                    params.setmReason(respone.getResultObject().getPaymentStatusDesc());
                    params.setVoucherBO(respone.getResultObject().getVoucher());
                    // The voucher's actual pay amount wins over the cashier's original order
                    // amount. Example: voucher "9.50" and original "10.00" shows the formatted
                    // 9.50. No amount is set when the payment response has no result object.
                    if (respone.getResultObject().getVoucher() != null && !TextUtils.isEmpty(respone.getResultObject().getVoucher().getActPayAmount())) {
                        params.setTradeAmount(MoneyUtils.formatAmount(respone.getResultObject().getVoucher().getActPayAmount()));
                    } else if (cashierRespone != null && cashierRespone.getResultObject() != null) {
                        params.setTradeAmount(MoneyUtils.formatAmount(cashierRespone.getResultObject().getOrigOrderAmount()));
                    }
                }
                if (cashierRespone != null && cashierRespone.getResultObject() != null && !TextUtils.isEmpty(cashierRespone.getResultObject().getMchId())) {
                    params.setMerchantNo(cashierRespone.getResultObject().getMchId());
                }

                // The cashier's app name is preferred; the payment response's name is used only
                // when the cashier one is missing or empty.
                if (cashierRespone != null && cashierRespone.getResultObject() != null && !TextUtils.isEmpty(cashierRespone.getResultObject().getAppName())) {
                    params.setAppName(cashierRespone.getResultObject().getAppName());
                } else if (respone.getResultObject() != null) {
                    params.setAppName(respone.getResultObject().getAppName());
                }
                params.setmPayType("native");
                if (cashierRespone != null && cashierRespone.getResultObject() != null) {
                    params.setmOrderAmountOld(cashierRespone.getResultObject().getOrigOrderAmount());
                }
                params.setmRequestTime(respone.mRequestTime);
                params.setmResponseTime(respone.mResposeTime);
                // "PAY_ING" and "PAYING" both select the default fragment; any status not listed,
                // or a null one, leaves the fragment id unset.
                if ("PAY_ING".equals(paymentStatus) || "PAYING".equals(paymentStatus)) {
                    params.setFragment_id(R.id.wifipay_fragment_default);
                } else if ("PAY_SUCCESS".equals(paymentStatus)) {
                    params.setFragment_id(R.id.wifipay_fragment_success);
                } else if ("PAY_FAIL".equals(paymentStatus)) {
                    params.setFragment_id(R.id.wifipay_fragment_fail);
                }

                if (respone.getResultObject() != null) {
                    // Both flags are set only when the response asks for the no-password contract;
                    // defaultOpen is true only when the cashier resultCode is the text "true".
                    boolean signWithoutPayPwdContractFlag = respone.getResultObject().isSignWithoutPayPwdContractFlag();
                    if (signWithoutPayPwdContractFlag) {
                        params.setSignWithoutPayPwdContractFlag(true);
                        if (cashierRespone != null && "true".equals(cashierRespone.getResultCode())) {
                            params.setDefaultOpen(true);
                        } else {
                            params.setDefaultOpen(false);
                        }
                    }
                }
                params.resultCode = respone.getResultCode();
                params.resultMsg = respone.getResultMessage();
                // The result activity reads these two extras; payResult carries everything
                // assembled above.
                intent.putExtra("h5_activity_callback", AppConstants.enableFlag);
                intent.putExtra("payResult", params);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Returns false only when extra is not an ErrorInfo; every other path returns true. Checks run
     * in a fixed order: risk handling first, then locked password, wrong password, and finally a
     * generic error.
     */
    public static boolean handlePayFailure(final BaseActivity activity, final SPCashierRespone cashierRespone, Object extra, PreOrderRespone orderRespone, final PayResultListener callback) {
        boolean hasHandled = false;
        if (extra == null || !(extra instanceof ErrorInfo)) return false;
        ErrorInfo errorInfo = (ErrorInfo) extra;
        Logger2.log("NEW_PAY_TYPE", "\u5931\u8d25\u652f\u4ed8");
        // For the live-check risk code, the bioassayTicket is copied from the attached net result
        // into the error's extras before RiskHandler reads the error, so the ticket must be
        // present by then.
        if (SPResponseCode.RISK_CHECK_LIVE.getCode().equals(errorInfo.getCode())) {
            SPAuthPayRespone respone = (SPAuthPayRespone) errorInfo.getExtra("NET_RESULT_OBJECT");
            errorInfo.putExtra("bioassayTicket", respone.getResultObject().getBioassayTicket());
        }
        // handleRisk returns whether it took over the error; its callbacks report failure -2 with
        // callback_number 0039 on confirm and 0031 on cancel.
        if (RiskHandler.create(activity, errorInfo).handleRisk(new RiskHandler.ResultCallback() {
            @Override
            public void onConfirmed() {
                Map<String, String> extParams = new HashMap<String, String>();
                extParams.put("callback_number", "0039");
                PayResultSender.sendResult(activity, -2, "\u652f\u4ed8\u5931\u8d25", extParams);
            }

            @Override
            public void onCancelled() {
                Map<String, String> extParams = new HashMap<String, String>();
                extParams.put("callback_number", "0031");
                PayResultSender.sendResult(activity, -2, "\u652f\u4ed8\u5931\u8d25", extParams);
            }
        })) {
            hasHandled = true;
        } else if (SPResponseCode.PAY_PWD_LOCKED.getCode().equals(errorInfo.getCode())) {
            showForgetPwdDialog(cashierRespone, activity, errorInfo.getMessage(), callback);
            hasHandled = true;
        } else if (SPResponseCode.PAY_PWD_ERROR.getCode().equals(errorInfo.getCode())) {
            showForgetPayPwdDialog(activity, errorInfo.getMessage(), callback);
            hasHandled = true;
        } else {
            // Generic failure: the message is shown, and a payment-code intent simply finishes
            // with no status sent, while any other caller gets -2 with callback_number 0031.
            activity.showErrorMessage(errorInfo.getMessage());
            if (activity.getIntent().hasExtra("AUTH_PAY_CODE")) { // the payment code's pay: back to its code
                activity.finish();
                return true;
            }
            Map<String, String> extParams = new HashMap<String, String>();
            extParams.put("callback_number", "0031");
            PayResultSender.sendResult(activity, -2, "\u652f\u4ed8\u5931\u8d25", extParams);
            hasHandled = true;
        }
        return hasHandled;
    }


    /**
     * Mutates and returns the same params object; params must be non-null because chosenCard is
     * read before any null check. The collected values are merged last, so they overwrite
     * same-named keys already in additionalParams.
     */
    public static SPStartPayParams fillPayParams(SPCashierRespone cashierRespone, String payPwd, SPStartPayParams params, SPAuthPayRequest request) {
        HashMap<String, String> tempParams = new HashMap<String, String>();
        // requestNo and mobile are added only when the cashier result includes a payment result.
        if (cashierRespone != null && cashierRespone.getResultObject() != null && cashierRespone.getResultObject().getPaymentResult() != null) {
            tempParams.put("requestNo", cashierRespone.getResultObject().getPaymentResult().getRequestNo());
            tempParams.put("mobile", cashierRespone.getResultObject().getPaymentResult().getMobileNo());
        }
        String paymentType = null;
        if (params.chosenCard != null) {
            paymentType = params.chosenCard.paymentType;
        }
        if ("NEW_CARD".equals(paymentType)) {
            tempParams.put("bindcard_action", "new_bindcard_type");
        }
        if (!TextUtils.isEmpty(paymentType)) {
            tempParams.put("paymentType", paymentType);
        }
        if (!TextUtils.isEmpty(payPwd)) {
            tempParams.put("payPwd", payPwd);
        }
        // An existing map also gains is_prepay_order "true", while a freshly created map gets only
        // merchantNo plus the collected values.
        if (params != null && params.additionalParams != null) {
            params.additionalParams.put("is_prepay_order", "true");
            params.additionalParams.put("merchantNo", request.getMchId());
        } else {
            params.additionalParams = new HashMap<String, String>();
            params.additionalParams.put("merchantNo", request.getMchId());
        }
        params.additionalParams.putAll(tempParams);
        return params;
    }

    /**
     * Sorts cards in place and may change the first BALANCE card. The cashier result must be
     * non-null, because the amount check runs before the empty-list return. Returns null for a
     * null or empty list or when no card is enabled.
     */
    public static SPPayCard selectDefaultCard(SPCashierRespone respone, ArrayList<SPPayCard> cards, String totalAmount) {
        boolean hasCardList = cards != null && !cards.isEmpty();
        // Compares the formatted actual payment amount against totalAmount with
        // NumberUtils.compareVersions; a positive result turns off the balance card below.
        boolean hasAmount = NumberUtils.compareVersions(MoneyUtils.formatAmount(respone.getResultObject().getActPaymentAmount()), totalAmount) > 0;
        if (!hasCardList) {
            return null;
        }
        if (hasAmount) {
            // Only the first BALANCE card is changed: disabled, no longer default, and given
            // seqNum 99 so the sort moves it toward the end.
            for (SPPayCard card : cards) {
                if (card.paymentType.equals("BALANCE")) {
                    card.enabled = "N";
                    card.isDefault = "N";
                    card.seqNum = 99;
                    break;
                }
            }
        }

        Collections.sort(cards, new Comparator<SPPayCard>() {
            @Override
            public int compare(SPPayCard card1, SPPayCard card2) {
                // Ascending by seqNum. Example: seqNums 3, 99 and 1 sort to 1, 3, 99.
                return card1.seqNum - card2.seqNum;
            }
        });
        SPPayCard enableCard = null;
        // Picks the first enabled card in sorted order, used as the fallback when no enabled card
        // is marked default.
        for (SPPayCard card : cards) {
            if (card.isEnable()) {
                enableCard = card;
                break;
            }
        }
        SPPayCard defaultCard = null;
        // Picks the first card that is both default and enabled; a default but disabled card never
        // matches.
        for (SPPayCard card : cards) {
            if (card.isDefault() && card.isEnable()) {
                defaultCard = card;
                break;
            }
        }
        // A card marked default but disabled is passed over, so the first enabled card is taken.
        if (defaultCard == null) {
            defaultCard = enableCard;
        } else {
            if (!defaultCard.isEnable()) {
                defaultCard = null;
            }
        }
        return defaultCard;
    }

    /**
     * The loop does not stop at a match, so the last default-checked voucher wins. Example: [A
     * checked, B, C checked] returns C. Null entries are skipped, and a null or empty list returns
     * null.
     */
    public static SPVoucherBO getDefaultVoucher(List<SPVoucherBO> list) {
        SPVoucherBO ret = null;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                SPVoucherBO voucherBO = list.get(i);
                if (voucherBO != null && voucherBO.isDefaultChecked()) {
                    ret = voucherBO;
                }
            }
        }
        return ret;
    }

    public static void showPayDialog(final BaseActivity activity, SPStartPayParams params, PreOrderRespone orderRespone, List<SPVoucherBO> vouchers, boolean rnApplied, final BindCardListener bindListener, final SPCashierRespone cashierRespone) {
        // The pay-method event is reported before the activity check, so it is sent even when the
        // dialog is not shown; orderRespone must be non-null here.
        AnalyticsReporter.reportCashierPayMethod(activity, TimeFormatter.formatTime(System.currentTimeMillis()), orderRespone.getPrepayId(), orderRespone.getMchId(), "wallet_RealNameNoPayType", "newcard");
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.clearDialogs();
        // Dialogs are cleared first so this dialog is the only one showing; its listeners are
        // attached after show().
        final CouponPayDialog dialog = new CouponPayDialog(activity, params, vouchers, rnApplied, cashierRespone, orderRespone.getPrepayId());
        dialog.show();
        dialog.setPayListener(new CouponPayDialog.PayListener() {
            @Override
            public void onPay(List<SPVoucherBO> list) {
                // Paying from this dialog always starts binding a new card for the cashier's
                // merchant id; the result then goes to bindListener.
                bindNewCard(activity, bindListener, cashierRespone.getResultObject().getMchId());
            }
        });
        dialog.setCloseListener(new CouponPayDialog.CloseListener() {
            @Override
            public void onClose() {
                // Close and back both report -3 but are told apart by callback_number, 0033 for
                // close and 0032 for back.
                Map<String, String> extParams = new HashMap<String, String>();
                extParams.put("callback_number", "0033");
                PayResultSender.sendResult(activity, -3, "\u7528\u6237\u53d6\u6d88", extParams);
            }
        });
        dialog.setBackListener(new CouponPayDialog.BackListener() {
            @Override
            public void onBack() {
                Map<String, String> extParams = new HashMap<String, String>();
                extParams.put("callback_number", "0032");
                PayResultSender.sendResult(activity, -3, "\u7528\u6237\u53d6\u6d88", extParams);
            }
        });


    }
    
    /**
     * Sends the cached home-config version v, or "" when there is no cache, and asks only for the
     * withoutPwdBtn key. The reply is given to handler.
     */
    public static void queryPayConfig(final CodeHandler handler) {
        SPHomeConfigResp config=HomeConfigCache.getInstance().getHomeConfig();
        String v="";
        if(config!=null&&config.resultObject!=null&&!TextUtils.isEmpty(config.resultObject.v)){
            v=config.resultObject.v;
        }
        SetupRequest request = new SetupRequest();
        request.addParam("v", v);
        request.addParam("keys", "withoutPwdBtn");
        request.setTag("NEW_PAY_CONFIG");
        request.buildNetCall().execute(new GenericNetCallback<SPHomeConfigResp>() {
            @Override
            public void onSuccess(@NonNull SPHomeConfigResp homeConfigResp, Object extra) {
                handleConfig(homeConfigResp, extra);
            }

            // Not an override; only forwards the parsed response and its extra to handler.handle.
            public void handleConfig(@NonNull SPHomeConfigResp data, Object extra) {
                handler.handle(data, extra);
            }

            // Every error, login-expired included, goes to handler.canHandle and is claimed with
            // true, unlike the other requests in this class.
            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object extra) {
                handler.canHandle(error, extra);
                return true;
            }
        });
    }

    /**
     * Starts password retrieval through RetrievePwdPresenter; its completion callback is empty, so
     * nothing is reported when retrieval ends.
     */
    public static void showRealNameVerify(final BaseActivity activity, final PayResultListener callback) {
        new RetrievePwdPresenter(activity, new RetrievePwdPresenter.RetrieveCallback() {
            @Override
            public void onRetrieveDone() {
            }
        }).start();
    }

    /**
     * Wrong-password dialog with an empty title: the negative (forgot password) button starts
     * retrieval, and the positive (retry) button calls callback.onResult when callback is
     * non-null.
     */
    public static void showForgetPayPwdDialog(final BaseActivity activity, String message, final PayResultListener callback) {
        activity.showDialogFull("", message, ResourceUtils.getString(R.string.wifipay_forget_pay_pwd),
                new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        showRealNameVerify(activity,callback);
                    }
                },
                ResourceUtils.getString(R.string.wifipay_common_repeat)
                , new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        if(callback != null){
                            callback.onResult();
                        }
                    }
                }, false, null);
    }

    /**
     * Locked-password dialog: same negative action as the wrong-password one, but its positive
     * button first closes the merchant order and clears dialogs before calling callback.onResult.
     */
    public static void showForgetPwdDialog(final SPCashierRespone cashierRespone, final BaseActivity activity, String message, final PayResultListener callback) {
        activity.showDialogFull("", message, ResourceUtils.getString(
                R.string.wifipay_forget_pwd), new AlertDialog2.NegativeListener() {
            @Override
            public void onNegative() {
                showRealNameVerify(activity,callback);
            }
        }, ResourceUtils.getString(R.string.wifipay_alert_btn_i_know),
                new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        closeOrder(cashierRespone);
                        activity.clearDialogs();
                        if (callback != null) {
                            callback.onResult();
                        }
                    }
                }, false, null
        );
    }

    /**
     * Binds a card with fixed verify, biz-code and scene values for the given merchant; listener
     * must be non-null on success.
     */
    public static void bindNewCard(BaseActivity activity, final BindCardListener listener, String merchantId) {
        // Copied into a final local so the anonymous result callback can use the activity.
        final BaseActivity finalActivity = activity;
        SPBindCardParam cardParam = new SPBindCardParam();
        cardParam.setBindcardVerify("bindcard_need_verify");
        cardParam.setBizCode("DEFAULT_PAY");
        cardParam.setBindCardScene("new_pay");
        cardParam.setMerchantId(merchantId);
        Navigator.bindCard(activity, cardParam, new WalletCallbacks.ResultCallback() {
            @Override
            public void onResult(int status, String message, Map<String, Object> extParams) {
                // Status 0 notifies listener only when KEY_CALLBACK_DATA holds a BindCardResponse,
                // and it stays silent otherwise; any other status reports -3 with callback_number
                // 0034.
                if (status == 0) {
                    if (extParams != null) {
                        Object extObj = extParams.get("KEY_CALLBACK_DATA");
                        if (extObj instanceof BindCardResponse) {
                            BindCardResponse respone = (BindCardResponse) extObj;
                            listener.onBindCardResult(respone);
                        }
                    }
                } else {
                    Map<String, String> extParams1 = new HashMap<String, String>();
                    extParams1.put("callback_number", "0034");
                    PayResultSender.sendResult(finalActivity, -3, "\u7528\u6237\u53d6\u6d88", extParams1);
                }
            }
        }, false);
    }
}
