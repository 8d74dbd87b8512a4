/*
 * Turns wallet screen, button, payment, transfer, card and pay-code activity into flat string maps
 * of event parameters, and hands each map to sendEventAsync. sendEventAsync runs
 * AnalyticsReporter2.reportEvent on a ThreadPoolManager worker, so callers return without waiting
 * on reporting. Each public method chooses its event name, either a fixed EventNames constant or a
 * caller-supplied id, and a numeric level from 1 to 4; reportAdvertClick takes its level from the
 * caller. Many methods also add timestamps formatted by DateUtils, the logged-in user's login name
 * from the auth service, or an "ext" value of "N" when isHomeActivityPresent returns false. Page
 * views go straight to PageTracker instead of the event path, and no method keeps state between
 * calls.
 */
package com.velvilor.wallet.framework.analytics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.example.analysis.upload.PageTracker;
import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.core.util.DateUtils;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPDepositOrderCreateResp;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPTransConfirm3Resp;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPWithdrawConfirmResp;
import com.velvilor.wallet.framework.utils.WalletUtils;
import com.velvilor.wallet.pay.pay.bean.SPCashierResultObject;
import com.velvilor.wallet.pay.pay.respone.SPCashierRespone;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsReporter {

    /**
     * 页面上报
     *
     * @param pageName 页面名称
     */
    public static void reportPageView(String pageName) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches PageTracker. The
        // skipped call is only logged under the EVENT_TAG tag, and nothing is thrown back to the
        // caller.
        if (TextUtils.isEmpty(pageName)) {
            Logger2.log("EVENT_TAG", "pageName is null or empty");
        } else {
            // The application context from AppContext is used rather than any activity, so this
            // call needs no Context from the caller and holds no activity reference.
            PageTracker.markPageInit(AppContext.getInstance().getApplication(), pageName);
        }
    }

    /**
     * 页面数据上报
     *
     * @param pageName 页面名称
     */
    public static void reportPageData(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            Logger2.log("EVENT_TAG", "pageName is null or empty");
        } else {
            // AnalyticsReporter2 builds the page description with false as its third argument, and
            // the resulting JSON goes with the start report. Unlike the event methods below, both
            // calls run on the caller's thread rather than through sendEventAsync.
            JSONObject data = AnalyticsReporter2.buildPageInfo(AppContext.getInstance().getApplication(), pageName, false);
            PageTracker.reportPageStart(AppContext.getInstance().getApplication(), pageName, data);
        }
    }

    /**
     * 根据不同的版本号来区分首页的不同样式
     *
     * @param context context
     * @param version 版本号
     */
    public static void reportHomePageStyle(final Context context, String source, final String version) {
        Map<String, String> params = new HashMap<String, String>();
        // A null or empty source is sent as the literal text "null", so the data_source key is
        // always present. The version is stored as given, even if it is null.
        params.put("data_source", TextUtils.isEmpty(source) ? "null" : source);
        params.put("homePage_style", version);
        sendEventAsync(context, EventNames.homePageUV, params, 1);
    }

    /**
     * 统计点击动作
     *
     * @param button_name     点击按钮名字
     * @param button_index    按钮索引
     * @param button_position 按钮位置
     */
    public static void reportButtonClick(Context context, String button_name, String button_index,
                                         String button_position) {
        // Delegates with empty strings for the picture and URL, so button_pic and httpRequestUrl
        // are sent as "" rather than being left out of the map.
        reportButtonEvent(context, button_name, button_index, button_position, "", "");
    }

    /**
     * 统计点击动作
     *
     * @param button_name     点击按钮名字
     * @param button_index    按钮索引
     * @param button_position 按钮位置
     */
    public static void reportButtonEvent(Context context, String button_name, String button_index,
                                         String button_position, String button_pic, String httpRequestUrl) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("button_name", button_name);
        // An empty index or position is stored as a null value, so "" and null give the same
        // result. The name, picture and URL are stored exactly as passed.
        params.put("button_index", TextUtils.isEmpty(button_index) ? null : button_index);
        params.put("button_position", TextUtils.isEmpty(button_position) ? null : button_position);
        params.put("button_pic", button_pic);
        params.put("httpRequestUrl", httpRequestUrl);
        // page_name is the fully qualified class name of the given context, for example an
        // activity class. With a null context the key is left out, and the null context is still
        // passed on to the worker.
        if (context != null)
            params.put("page_name", context.getClass().getName());
        sendEventAsync(context, EventNames.operateHome, params, 1);
    }

    /**
     * 用户有登录账号
     */
    public static void reportLoginUserCount(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        // The value only repeats the key; the loginUserCount event name and level 4 carry the
        // meaning.
        params.put("loginUserCount", "loginUserCount");
        sendEventAsync(context, EventNames.loginUserCount, params, 4);
    }

    /**
     * 用户无登录账号
     */
    public static void reportNoLoginUser(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        // Same pattern as reportLoginUserCount, but with the noLoginUserCount event name.
        params.put("noLoginUser", "noLoginUser");
        sendEventAsync(context, EventNames.noLoginUserCount, params, 4);
    }

    /**
     * 充值请求单号
     */
    public static void reportDepositOrder(Context context, SPDepositOrderCreateResp resp) {
        Map<String, String> params = new HashMap<String, String>();
        // The login name is added only when the auth service returns a user. When nobody is logged
        // in, requestLoginName is absent rather than set to null.
        LoginResult parterData = ServiceManager.getInstance().getAuthService().getUserInfo();
        if (parterData != null)
            params.put("requestLoginName", parterData.getLoginName());
        // The timestamp is taken when this method runs on the caller's thread, not when the worker
        // later sends the event.
        params.put("resposePayTime", DateUtils.formatDateTimeMillis(System.currentTimeMillis()));
        // Each field checks resp, and where needed resp.resultObject, for null before reading. Any
        // value it cannot reach becomes the text "null", so all order keys are always present.
        params.put("orderResposeCode", resp != null ? resp.resultCode : "null");
        params.put("orderResposeMessage", resp != null ? resp.resultMessage : "null");
        params.put("orderId", resp != null && resp.resultObject != null ? resp.resultObject.acquireOrderNo : "null");
        params.put("orderBankName", resp != null && resp.resultObject != null ? resp.resultObject.bankName : "null");
        params.put("orderCardNo", resp != null && resp.resultObject != null ? resp.resultObject.cardNo : "null");
        sendEventAsync(context, EventNames.deposit, params, 3);
    }

    /**
     * 转账确认结果
     */
    public static void reportTransferConfirm(Context context, SPTransConfirm3Resp resp) {
        Map<String, String> params = new HashMap<String, String>();
        LoginResult parterData = ServiceManager.getInstance().getAuthService().getUserInfo();
        if (parterData != null)
            params.put("requestLoginName", parterData.getLoginName());
        params.put("resposePayTime", DateUtils.formatDateTimeMillis(System.currentTimeMillis()));
        // resp must be non-null here, because its result code and message are read directly
        // without the checks used in reportDepositOrder.
        params.put("orderResposeCode", resp.resultCode);
        params.put("orderResposeMessage", resp.resultMessage);
        sendEventAsync(context, EventNames.transfer, params, 3);
    }

    /**
     * 提现确认结果
     */
    public static void reportWithdrawConfirm(Context context, SPWithdrawConfirmResp resp) {
        Map<String, String> params = new HashMap<String, String>();
        // Login name is handled as in reportDepositOrder: added only when a user is returned.
        LoginResult userInfo = ServiceManager.getInstance().getAuthService().getUserInfo();
        if (userInfo != null)
            params.put("requestLoginName", userInfo.getLoginName());
        params.put("resposePayTime", DateUtils.formatDateTimeMillis(System.currentTimeMillis()));
        // As in reportTransferConfirm, resp is read directly and must be non-null. Only the code
        // and message are reported for a withdrawal.
        params.put("orderResposeCode", resp.resultCode);
        params.put("orderResposeMessage", resp.resultMessage);
        sendEventAsync(context, EventNames.withdraw, params, 3);
    }

    /**
     * 按钮点击上报
     *
     * @param button_name 名字
     */
    public static void reportButtonName(Context context, String button_name) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("button_name", button_name);
        // Goes to the operateCash event at level 1. reportButtonNameSecondary sends the same
        // single key to a different event at level 4.
        sendEventAsync(context, EventNames.operateCash, params, 1);
    }

    /**
     * 设置项点击上报
     *
     * @param button_name 名字
     */
    public static void reportButtonNameSecondary(Context context, String button_name) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("button_name", button_name);
        // Only the event name and level 4 set this apart from reportButtonName.
        sendEventAsync(context, EventNames.settingItemClick, params, 4);
    }

    /**
     * 解绑银行卡
     */
    public static void reportUnbindCard(Context context, String resposeCode, String resposeMessage, String cardNo) {
        Map<String, String> params = new HashMap<String, String>();
        LoginResult userInfo = ServiceManager.getInstance().getAuthService().getUserInfo();
        if (userInfo != null)
            params.put("requestLoginName", userInfo.getLoginName());
        // This method uses resposeTime, where the deposit, transfer and withdraw reports use
        // resposePayTime. The value is still the current time when this method runs.
        params.put("resposeTime", DateUtils.formatDateTimeMillis(System.currentTimeMillis()));
        params.put("resposeCode", resposeCode);
        params.put("resposeMessage", resposeMessage);
        params.put("orderCardNo", cardNo);
        // The type is always the fixed text UnBindCard; the code, message and card number are
        // stored as given.
        params.put("type", "UnBindCard");
        sendEventAsync(context, EventNames.unbindCard, params, 4);
    }

    /**
     * 商户订单号
     */
    public static void reportMerchantOrder(Context context, String orderNo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("merchantOrderNo", orderNo);
        // The order number may be null and is stored unchanged.
        sendEventAsync(context, EventNames.merchantData, params, 3);
    }

    /**
     * 接收订单数据
     */
    public static void reportRawData(Context context, Map value) {
        // The caller's raw Map is passed on without copying and is read later by the worker. The
        // caller should therefore not change it after this call, and its entries are expected to
        // be strings.
        sendEventAsync(context, EventNames.receiveOrder, value, 1);
    }

    /**
     * 进入下一步
     */
    public static void reportNextStep(Context context, String value) {
        Map<String, String> params = new HashMap<String, String>();
        // The step value is stored under the nextstep key and reported to the splitFlow event at
        // level 1.
        params.put("nextstep", value);
        sendEventAsync(context, EventNames.splitFlow, params, 1);
    }

    /**
     * 原生页面加载
     */
    public static void reportPageStarted(Context context, String value, String merchantOrderNo, String merchantNo) {
        Map<String, String> params = new HashMap<String, String>();
        // Carries the same three keys as reportPageStartedOrder and reportPageStartedWithOrder,
        // but goes to the loadingNativeTime event at level 3.
        params.put("onPageStarted", value);
        params.put("merchantOrderNo", merchantOrderNo);
        params.put("merchantNo", merchantNo);
        sendEventAsync(context, EventNames.loadingNativeTime, params, 3);
    }

    /**
     * 收银台支付信息上报
     */
    public static void reportCashierPayment(Context context, String merchantNo, String merchantOrderNo, String payOrderNo, String orderAmount, String discountAmount, String input, String isUnifiedPays, String cashierType, String payMethod, String button_name) {
        // All ten arguments are copied unchanged into their own keys. Amounts stay as the caller's
        // strings and are not parsed or formatted.
        Map<String, String> params = new HashMap<String, String>();
        params.put("merchantNo", merchantNo);
        params.put("merchantOrderNo", merchantOrderNo);
        params.put("payOrderNo", payOrderNo);
        params.put("orderAmount", orderAmount);
        params.put("discount_amount", discountAmount);
        params.put("input", input);
        params.put("isUnifiedPays", isUnifiedPays);
        params.put("cashierType", cashierType);
        params.put("payMethod", payMethod);
        params.put("button_name", button_name);
        // Although the payment details look like a confirm report, they are sent to the cancelPay
        // event.
        sendEventAsync(context, EventNames.cancelPay, params, 3);
    }

    /**
     * 支付数据上报
     */
    public static void reportRawDataAlt(Context context, Map value) {
        // Passes the caller's map straight through, like reportRawData but to the doPay event; the
        // same rule about not changing the map after the call applies.
        sendEventAsync(context, EventNames.doPay, value, 1);
    }

    /**
     * 收银台结果页
     */
    public static void reportCashierResult(Context context, SPCashierRespone spCashierRespone, String payTool, String cashierType) {
        Map<String, String> params = new HashMap<String, String>();
        if (spCashierRespone != null) {
            // When the response is non-null, its result object is read without a check, so it must
            // be non-null too. Note that payOrderNo is filled from the payTool argument.
            SPCashierResultObject spCashierResultObject = spCashierRespone.getResultObject();
            params.put("merchantOrderNo", spCashierResultObject.getOutTradeNo());
            params.put("payOrderNo", payTool);
            params.put("orderAmount", spCashierResultObject.getOrigOrderAmount());
            params.put("discount", spCashierResultObject.getDiscountAmount());
            params.put("cashierType", cashierType);
        }
        // With a null response the map stays empty, but the confirmPay event is still sent.
        sendEventAsync(context, EventNames.confirmPay, params, 1);
    }

    /**
     * 来源及返回结果上报
     */
    public static void reportSourceResponse(Context context, String source, String resposeCode, String resposeMessage) {
        Map<String, String> params = new HashMap<String, String>();
        // The source is first wrapped by WalletUtils.buildAgentInfo; the code and message use
        // capitalised key names.
        params.put("source", WalletUtils.buildAgentInfo(source));
        params.put("ResposeCode", resposeCode);
        params.put("ResposeMessage", resposeMessage);
        sendEventAsync(context, EventNames.passwordSettingResult, params, 3);
    }

    /**
     * 按钮曝光统计
     */
    public static void reportButtonDetail(Context context, String onButtonShow, String type, String onPageStarted, String more, String cashierType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("button_name", onButtonShow);
        params.put("button_index", type);
        params.put("button_position", onPageStarted);
        // This method uses the simple class name, while reportButtonEvent uses the fully qualified
        // one. A null context gives the text "native".
        params.put("page_name", context != null ? context.getClass().getSimpleName() : "native");
        // The argument names do not match the keys: more fills button_pic and cashierType fills
        // button_introduce.
        params.put("button_pic", more);
        params.put("button_introduce", cashierType);
        sendEventAsync(context, EventNames.buttonShow, params, 3);
    }

    /**
     * 上传h5加载时间
     */
    public static void reportUrlResponseTime(Context context, String resFire, long duration) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", resFire);
        // The duration is turned into decimal text, for example 1500 becomes "1500". No unit is
        // added; the value is whatever unit the caller measured in.
        params.put("response_time", String.valueOf(duration));
        sendEventAsync(context, EventNames.h5ResponseTime, params, 4);
    }

    /**
     * 按指定事件上报按钮名
     */
    public static void reportTargetButton(Context context, String reportId, String button) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("button_name", button);
        // Both the event id and the button name come from the caller, and the level is fixed at 3.
        sendEventAsync(context, reportId, params, 3);
    }

    /**
     * 接口耗时上报
     */
    public static void reportStartEndDetail(Context context, long startTime, long endTime, String detail) {
        Map<String, String> params = new HashMap<String, String>();
        // Start and end are formatted separately and no duration is computed, so whoever reads the
        // event must take the difference. url is always the empty string.
        params.put("startTime", DateUtils.formatDateTimeMillis(startTime));
        params.put("url", "");
        params.put("endTime", DateUtils.formatDateTimeMillis(endTime));
        params.put("detail", detail);
        // Goes to the iknowStatusApi event at level 3.
        sendEventAsync(context, EventNames.iknowStatusApi, params, 3);
    }

    /**
     * 支付码入口 页面in
     */
    public static void reportInTime(Context context, long inTime, String pageName) {
        Map<String, String> params = new HashMap<String, String>();
        // The entry time comes from the caller in epoch millis and is formatted, so it may differ
        // from the moment this method is called.
        params.put("inTime", DateUtils.formatDateTimeMillis(inTime));
        params.put("page_name", pageName);
        sendEventAsync(context, EventNames.paycodePageIn, params, 3);
    }

    /**
     * 支付码入口 页面return
     */
    public static void reportOutTime(Context context, long outTime, String pageName) {
        Map<String, String> params = new HashMap<String, String>();
        // Matches reportInTime, with the exit time under outTime and the paycodePageReturn event.
        params.put("outTime", DateUtils.formatDateTimeMillis(outTime));
        params.put("page_name", pageName);
        sendEventAsync(context, EventNames.paycodePageReturn, params, 3);
    }

    /**
     * 批量获取支付码接口耗时上报
     */
    public static void reportDetailTimed(Context context, long startTime, String outTime, long endTime) {
        Map<String, String> params = new HashMap<String, String>();
        // The string parameter named outTime is stored as detail, not as a time.
        params.put("startTime", DateUtils.formatDateTimeMillis(startTime));
        params.put("url", "");
        params.put("detail", outTime);
        params.put("endTime", DateUtils.formatDateTimeMillis(endTime));
        sendEventAsync(context, EventNames.batchPaycodeApi, params, 3);
    }

    /**
     * 展示支付码请求耗时上报
     */
    public static void reportDetailTimedAlt(Context context, long startTime, String outTime, long endTime) {
        Map<String, String> params = new HashMap<String, String>();
        // Same key layout as reportDetailTimed; only the showPaycodeApi event name differs.
        params.put("startTime", DateUtils.formatDateTimeMillis(startTime));
        params.put("url", "");
        params.put("detail", outTime);
        params.put("endTime", DateUtils.formatDateTimeMillis(endTime));
        sendEventAsync(context, EventNames.showPaycodeApi, params, 3);
    }

    /**
     * 支付码开通下一页上报
     */
    public static void reportRegisterNextPage(Context context, long startTime, String register, String outTime) {
        Map<String, String> params = new HashMap<String, String>();
        // Only startTime is formatted. The string named outTime is stored as nextPage.
        params.put("startTime", DateUtils.formatDateTimeMillis(startTime));
        params.put("register", register);
        params.put("nextPage", outTime);
        sendEventAsync(context, EventNames.paycodeTurnOn, params, 3);
    }

    /**
     * 支付码开通密码校验
     */
    public static void reportStatusTimed(Context context, long startTime, String outTime, long endTime, String errorMsg) {
        Map<String, String> params = new HashMap<String, String>();
        // The status comes from the outTime argument; errorMsg may be null and is stored as given.
        params.put("status", outTime);
        params.put("startTime", DateUtils.formatDateTimeMillis(startTime));
        params.put("endTime", DateUtils.formatDateTimeMillis(endTime));
        params.put("errorMsg", errorMsg);
        sendEventAsync(context, EventNames.turnOnPwdAuthentication, params, 3);
    }

    /**
     * 支付码开通接口上报
     */
    public static void reportStatusDetail(Context context, long startTime, String outTime, long endTime, String reportId) {
        Map<String, String> params = new HashMap<String, String>();
        // The detail comes from the reportId argument, and url is always empty.
        params.put("status", outTime);
        params.put("startTime", DateUtils.formatDateTimeMillis(startTime));
        params.put("url", "");
        params.put("endTime", DateUtils.formatDateTimeMillis(endTime));
        params.put("detail", reportId);
        sendEventAsync(context, EventNames.paycodeTurnOnApi, params, 3);
    }

    /**
     * 支付码绑卡状态上报
     */
    public static void reportStatusOnly(Context context, String outTime) {
        Map<String, String> params = new HashMap<String, String>();
        // The status comes from the argument named outTime and is sent at level 2.
        params.put("status", outTime);
        sendEventAsync(context, EventNames.paycodeBindCardIn, params, 2);
    }

    /**
     * 支付工具接口状态及数量上报
     */
    public static void reportStatusCount(Context context, String status, String count) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", status);
        // The count stays a string as passed, and url is always empty.
        params.put("url", "");
        params.put("count", count);
        sendEventAsync(context, EventNames.payToolApi, params, 2);
    }

    /**
     * 支付工具变更
     */
    public static void reportTargetAgreement(Context context, String startTime, String outTime) {
        Map<String, String> params = new HashMap<String, String>();
        // Neither value is a time: startTime fills targetType and outTime fills agreementNo.
        params.put("targetType", startTime);
        params.put("agreementNo", outTime);
        sendEventAsync(context, EventNames.payToolChg, params, 3);
    }

    /**
     * 支付码关闭上报
     */
    public static void reportNetworkTime(Context context, long startTime, String outTime) {
        Map<String, String> params = new HashMap<String, String>();
        // Only the start time is formatted; the network value is taken from the outTime string.
        params.put("startTime", DateUtils.formatDateTimeMillis(startTime));
        params.put("network ", outTime);
        sendEventAsync(context, EventNames.paycodeTurnOff, params, 3);
    }

    /**
     * 支付码paycodeOffCancel
     */
    public static void reportEmptyEventT(Context context) {
        // An empty map is sent, so the event name alone records that the cancel happened. The same
        // holds for the next five methods.
        HashMap<String, String> params = new HashMap<String, String>();
        sendEventAsync(context, EventNames.paycodeTurnOffCancel, params, 4);
    }

    /**
     * 支付码instruction
     */
    public static void reportEmptyEventU(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Empty map, sent to the instruction event at level 3, while its neighbours use level 4.
        sendEventAsync(context, EventNames.instruction, params, 3);
    }

    /**
     * 支付码More
     */
    public static void reportEmptyEventV(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Empty map, sent to the more event at level 4.
        sendEventAsync(context, EventNames.more, params, 4);
    }

    /**
     * 支付码iknow
     */
    public static void reportEmptyEventW(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Empty map, sent to the ikown event at level 4.
        sendEventAsync(context, EventNames.ikown, params, 4);
    }

    /**
     * 支付码qrClick
     */
    public static void reportEmptyEventX(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Empty map, sent to the qrClick event at level 4.
        sendEventAsync(context, EventNames.qrClick, params, 4);
    }

    /**
     * 支付码barClick
     */
    public static void reportEmptyEventY(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Empty map, sent to the barClick event at level 4.
        sendEventAsync(context, EventNames.barClick, params, 4);
    }

    /**
     * 支付码刷新上报
     */
    public static void reportRefreshNetwork(Context context, long startTime, String outTime) {
        Map<String, String> params = new HashMap<String, String>();
        // Same key layout as reportNetworkTime, but sent to the REFRESH event.
        params.put("startTime", DateUtils.formatDateTimeMillis(startTime));
        params.put("network ", outTime);
        sendEventAsync(context, EventNames.REFRESH, params, 3);
    }

    /**
     * 支付码图片加载耗时上报
     */
    public static void reportStatusDetailError(Context context, long startTime, String outTime, long endTime, String detail, String errorMsg) {
        Map<String, String> params = new HashMap<String, String>();
        // Both times are formatted; status comes from outTime. The detail and error text are
        // stored as given, and url is always empty.
        params.put("status", outTime);
        params.put("startTime", DateUtils.formatDateTimeMillis(startTime));
        params.put("errorMsg", errorMsg);
        params.put("endTime", DateUtils.formatDateTimeMillis(endTime));
        params.put("detail", detail);
        params.put("url", "");
        sendEventAsync(context, EventNames.loadPicUrlTime, params, 2);
    }

    /**
     * 支付结果上报
     */
    public static void reportErrorDetail(Context context, long startTime, String outTime, String endTime, String detail) {
        Map<String, String> params = new HashMap<String, String>();
        // Only startTime is formatted. status takes detail, errorMsg takes outTime, and detail
        // takes the string named endTime.
        params.put("startTime", DateUtils.formatDateTimeMillis(startTime));
        params.put("status ", detail);
        params.put("errorMsg ", outTime);
        params.put("detail ", endTime);
        sendEventAsync(context, EventNames.payResultShow, params, 2);
    }

    /**
     * 免密支付页面显示
     */
    public static void reportPageStartedOrder(Context context, String value, String merchantOrderNo, String merchantNo) {
        Map<String, String> params = new HashMap<String, String>();
        // Same keys as reportPageStarted, but sent to the freeSecret event at level 1.
        params.put("onPageStarted", value);
        params.put("merchantOrderNo", merchantOrderNo);
        params.put("merchantNo", merchantNo);
        sendEventAsync(context, EventNames.freeSecret, params, 1);
    }

    /**
     * 选择支付方式入口上报
     */
    public static void reportPageStartedOnly(Context context, String value) {
        Map<String, String> params = new HashMap<String, String>();
        // Only the page-started value is sent, to the selectPayment event.
        params.put("onPageStarted", value);
        sendEventAsync(context, EventNames.selectPayment, params, 3);
    }

    /**
     * 关闭免密支付
     */
    public static void reportPageStartedWithOrder(Context context, String value, String merchantOrderNo, String merchantNo) {
        Map<String, String> params = new HashMap<String, String>();
        // Same keys as reportPageStartedOrder, but sent to closeFreeSecret at level 3.
        params.put("onPageStarted", value);
        params.put("merchantOrderNo", merchantOrderNo);
        params.put("merchantNo", merchantNo);
        sendEventAsync(context, EventNames.closeFreeSecret, params, 3);
    }

    /**
     * 广告点击上报
     *
     * @param more       跳转URL
     * @param eventLevel 上报级别
     */
    public static void reportAdvertClick(Context context, String value, String type, String onPageStarted,
                                         String more, String cashierType, String showAdverCodeId,
                                         int eventLevel) {
        Map<String, String> params = new HashMap<String, String>();
        // The type argument is written to both button_index and adverid. The contentId and
        // contentName keys take cashierType and showAdverCodeId.
        params.put("button_index", type);
        params.put("button_pic", onPageStarted);
        params.put("data_source", value);
        params.put("contentId", cashierType);
        params.put("contentName", showAdverCodeId);
        params.put("adverid", type);
        if (null != more) {
            // channel and version come from the URL's query parameters. When a parameter is
            // missing, getQueryParameter returns null and that null is stored. Android's Uri
            // throws UnsupportedOperationException for opaque URIs such as "mailto:x", so more
            // must be a hierarchical URI.
            Uri uri = Uri.parse(more);
            params.put("channel", uri.getQueryParameter("channel"));
            params.put("version", uri.getQueryParameter("version"));
            if (more.contains("?")) {
                String[] split = more.split("\\?");
                if (split != null && split.length >= 2) {
                    params.put("httpRequestUrl", more.split("\\?")[1]);

                }
            } else {
                // A URL without "?" is stored whole.
                params.put("httpRequestUrl", more);
            }
        }
        // This is the only method whose level comes from its caller.
        sendEventAsync(context, EventNames.advert, params, eventLevel);
    }

    /**
     * 广告事件上报
     *
     * @param reportId          事件id
     * @param more              跳转URL
     * @param resources         广告id
     * @param showAdverCodeId   内容id
     * @param showAdverCodeName 内容名字
     */
    public static void reportAdvertEvent(Context context, String reportId, String type, String onPageStarted,
                                         String more, String resources, String showAdverCodeId,
                                         String showAdverCodeName) {
        Map<String, String> params = new HashMap<String, String>();
        // Ad id, content id and name are stored as given. The type and page-started arguments go
        // under the button keys, as in reportAdvertClick.
        params.put("adverid", resources);
        params.put("contentId", showAdverCodeId);
        params.put("contentName", showAdverCodeName);
        params.put("button_index", type);
        params.put("button_pic", onPageStarted);
        if (null != more) {
            Uri uri = Uri.parse(more);
            // Here the channel and version are read from the hubChannel and hubVer query
            // parameters but stored under the same channel and version keys as the other ad
            // reports.
            params.put("channel", uri.getQueryParameter("hubChannel"));
            params.put("version", uri.getQueryParameter("hubVer"));
            // The same split rule as reportAdvertClick applies: only the text between the first
            // and second "?" is kept, and nothing is kept when "?" ends the URL.
            if (more.contains("?")) {
                String[] split = more.split("\\?");
                if (split != null && split.length >= 2) {
                    params.put("httpRequestUrl", more.split("\\?")[1]);
                }
            } else {
                params.put("httpRequestUrl", more);
            }
        }
        // The caller chooses the event id, and the level is always 1.
        sendEventAsync(context, reportId, params, 1);
    }

    /**
     * 广告事件上报 带事件时间
     *
     * @param reportId          事件id
     * @param more              跳转URL
     * @param time              事件时间
     * @param resources         广告id
     * @param showAdverCodeId   内容id
     * @param showAdverCodeName 内容名字
     */
    public static void reportAdvertEventTimed(Context context, String reportId, String type, String onPageStarted,
                                              String more, String time, String resources,
                                              String showAdverCodeId, String showAdverCodeName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("adverid", resources);
        params.put("contentId", showAdverCodeId);
        params.put("contentName", showAdverCodeName);
        params.put("button_index", type);
        params.put("button_pic", onPageStarted);
        // URL handling matches reportAdvertClick, reading the channel and version query
        // parameters.
        if (null != more) {
            Uri uri = Uri.parse(more);
            params.put("channel", uri.getQueryParameter("channel"));
            params.put("version", uri.getQueryParameter("version"));
            if (more.contains("?")) {
                String[] split = more.split("\\?");
                if (split != null && split.length >= 2) {
                    params.put("httpRequestUrl", more.split("\\?")[1]);
                }
            } else {
                params.put("httpRequestUrl", more);
            }
        }
        // Concatenating with "" turns a null time into the text "null", so eventTime is always
        // present.
        params.put("eventTime", time + "");
        sendEventAsync(context, reportId, params, 1);
    }

    /**
     * 起止时间上报，HomeActivity不在最上层时带ext
     */
    public static void reportTimeExt(final Context context, final long startTime, final long endTime, final String extra) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("startTime", DateUtils.formatDateTimeMillis(startTime));
        params.put("endTime", DateUtils.formatDateTimeMillis(endTime));
        // ext is set to "N" only when the home activity is not on top; otherwise the key is absent
        // and never "Y".
        if (!isHomeActivityPresent(context)) {
            params.put("ext", "N");
        }
        // The extra argument is not added to the map; only the two formatted times and the
        // optional ext are sent.
        sendEventAsync(context, EventNames.cashierSwitchTime, params, 3);
    }

    /**
     * Reports an ad result at level 3: type, formatted start and end times, picture, ad and
     * content ids, response code, the ext marker, and the parts of the landing URL. The landing
     * URL is parsed the same way as in reportAdvertClick.
     */
    public static void reportTypedAdvert(Context context, String type, long startTime, long endTime,
                                         String resources, String mHttpRequestUrl, String adverId, String contentId,
                                         String contentName, String resposeCode) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("startTime", DateUtils.formatDateTimeMillis(startTime));
        map.put("endTime", DateUtils.formatDateTimeMillis(endTime));
        map.put("button_pic", resources);
        map.put("adverid", adverId);
        map.put("contentId", contentId);
        map.put("contentName", contentName);
        map.put("resposeCode", resposeCode);
        if (!isHomeActivityPresent(context)) {
            map.put("ext", "N");
        }
        // TextUtils.isEmpty skips both null and "". The ad methods above check only for null, so
        // an empty URL is stored as "" there but left out here.
        if (!TextUtils.isEmpty(mHttpRequestUrl)) {
            Uri uri = Uri.parse(mHttpRequestUrl);
            map.put("channel", uri.getQueryParameter("channel"));
            map.put("version", uri.getQueryParameter("version"));
            if (mHttpRequestUrl.contains("?")) {
                String[] split = mHttpRequestUrl.split("\\?");
                if (split != null && split.length >= 2) {
                    map.put("httpRequestUrl", mHttpRequestUrl.split("\\?")[1]);
                }
            } else {
                map.put("httpRequestUrl", mHttpRequestUrl);
            }
        }
        sendEventAsync(context, EventNames.advertResult, map, 3);
    }

    /**
     * Same as reportTypedAdvert without the response code, and sent to advertDisplay. Adding ext
     * after the URL keys gives the same map, because none of the URL keys is ext.
     */
    public static void reportTypedAdvertNoExt(Context context, String type, long startTime, long endTime,
                                              String resources,
                                              String mHttpRequestUrl, String adverId, String contentId,
                                              String contentName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("startTime", DateUtils.formatDateTimeMillis(startTime));
        map.put("endTime", DateUtils.formatDateTimeMillis(endTime));
        map.put("button_pic", resources);
        map.put("adverid", adverId);
        map.put("contentId", contentId);
        map.put("contentName", contentName);
        if (!TextUtils.isEmpty(mHttpRequestUrl)) {
            Uri uri = Uri.parse(mHttpRequestUrl);
            map.put("channel", uri.getQueryParameter("channel"));
            map.put("version", uri.getQueryParameter("version"));
            if (mHttpRequestUrl.contains("?")) {
                String[] split = mHttpRequestUrl.split("\\?");
                if (split != null && split.length >= 2) {
                    map.put("httpRequestUrl", mHttpRequestUrl.split("\\?")[1]);
                }
            } else {
                map.put("httpRequestUrl", mHttpRequestUrl);
            }
        }
        if (!isHomeActivityPresent(context)) {
            map.put("ext", "N");
        }
        sendEventAsync(context, EventNames.advertDisplay, map, 3);
    }


    /**
     * 收银台回跳按钮
     */
    public static void reportTypeExt(Context context, String type, String extra) {
        Map<String, String> params = new HashMap<String, String>();
        // Only type and the optional ext are sent; extra is not read.
        params.put("type", type);
        if (!isHomeActivityPresent(context)) {
            params.put("ext", "N");
        }
        sendEventAsync(context, EventNames.cashierBackButton, params, 1);
    }


    /**
     * 收银台回跳按钮Response结果
     */
    public static void reportTypeResponse(Context context, String type, String resposeCode, String resposeMessage,
                                          String extra) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        // Adds the response code and message under capitalised keys, next to type and the optional
        // ext.
        params.put("ResposeCode", resposeCode);
        params.put("ResposeMessage", resposeMessage);
        if (!isHomeActivityPresent(context)) {
            params.put("ext", "N");
        }
        sendEventAsync(context, EventNames.cashierBackResponse, params, 1);
    }

    /**
     * 收银台回跳按钮url跳转结果
     */
    public static void reportTypeUrl(Context context, String type, String resposeCode, String resposeMessage,
                                     String extra) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        if (!isHomeActivityPresent(context)) {
            params.put("ext", "N");
        }
        // The argument names do not match the keys: resposeCode fills button_pic and
        // resposeMessage fills httpRequestUrl.
        params.put("button_pic", resposeCode);
        params.put("httpRequestUrl", resposeMessage);
        sendEventAsync(context, EventNames.cashierBackUrl, params, 1);
    }


    /**
     * 收银台回跳按钮Native回跳结果
     */
    public static void reportResponseUrl(Context context, String type, String mresposeMessageBack,
                                         String resposeCode, String resposeMessage, String extra) {
        Map<String, String> params = new HashMap<String, String>();
        if (!isHomeActivityPresent(context)) {
            params.put("ext", "N");
        }
        params.put("type", type);
        // mresposeMessageBack becomes ResposeMessage, while resposeCode and resposeMessage fill
        // button_pic and httpRequestUrl, as in reportTypeUrl.
        params.put("ResposeMessage", mresposeMessageBack);
        params.put("button_pic", resposeCode);
        params.put("httpRequestUrl", resposeMessage);
        sendEventAsync(context, EventNames.cashierBackNative, params, 1);
    }

    /**
     * HomeActivity页面是否在最上层
     *
     * @return HomeActivity页面是否在最上层
     */
    public static boolean isHomeActivityPresent(Context context) {
        // The check compares against a hard-coded class name, so renaming or moving that activity
        // means this string must change. The result decides whether the event methods above add
        // ext.
        return WalletUtils.isActivityOnTop(context, "com.velvilor.wallet.home.activity.HomeActivity");
    }

    /**
     * 公共返回结果上报
     */
    public static void reportResponse(Context context, String resid, String resposeCode, String resposeMessage) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Generic result report: only the code and message are sent, under the event id resid
        // chosen by the caller, at level 1.
        params.put("resposeCode", resposeCode);
        params.put("resposeMessage", resposeMessage);
        sendEventAsync(context, resid, params, 1);
    }

    /**
     * 实名认证提交请求
     */
    public static void reportSource(Context context, String source) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The source is stored raw here, while reportSourceResponse first passes it through
        // buildAgentInfo.
        params.put("source", source);
        sendEventAsync(context, EventNames.idcardRealSubmit, params, 3);
    }

    /**
     * 实名认证回调
     */
    public static void reportSourceAlt(Context context, String source) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Same as reportSource, but sent to the idcardRealReturn event.
        params.put("source", source);
        sendEventAsync(context, EventNames.idcardRealReturn, params, 3);
    }

    /**
     * 转账认证返回
     */
    public static void reportSourceResponseCode(Context context, String source, String resposeCode, String resposeMessage) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Same keys as reportSourceResponse, but the source is not wrapped and the event is
        // transferAuthenticationResult.
        params.put("source", source);
        params.put("ResposeCode", resposeCode);
        params.put("ResposeMessage", resposeMessage);
        sendEventAsync(context, EventNames.transferAuthenticationResult, params, 3);
    }

    /**
     * 收银台展示上报
     */
    public static void reportCashierPayMethod(Context context, String value, String merchantOrderNo, String merchantNo, String cashierType, String payMethod) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("onPageStarted", value);
        params.put("merchantOrderNo", merchantOrderNo);
        params.put("merchantNo", merchantNo);
        params.put("cashierType", cashierType);
        params.put("payMethod", payMethod);
        // The feature check runs at call time. The tunnel value becomes "LX-16400_B" when the
        // feature is present and "LX-16400_A" otherwise.
        boolean isTunnel = DeviceInfo2.getInstance().hasFeature("LX-16400");
        params.put("tunnel", "LX-16400_" + (isTunnel ? "B" : "A"));
        sendEventAsync(context, EventNames.showCashier, params, 1);
    }

    /**
     * 异步发送
     */
    public static void sendEventAsync(final Context context, final String eventName, final Map<String, String> params, final int level) {
        // Only the task submission happens on the caller's thread. The Runnable keeps references
        // to the context and the map until it runs, so changes made to the map after this call can
        // still show up in the report.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The context, name, map and level are passed on unchanged. Anything thrown by
                // reportEvent happens on the worker thread and does not reach the method that
                // asked for the report.
                AnalyticsReporter2.reportEvent(context, eventName, params, level);
                if (params != null)  {}
            }
        });
    }
}
