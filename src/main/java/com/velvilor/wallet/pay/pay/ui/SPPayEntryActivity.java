/*
 * Runs a wallet payment from a pre-order that is fetched from a service registry, and returns the
 * outcome to the caller. onCreate reads the pre-order and starts two asynchronous queries
 * together: CZT/user info and the cashier. Each callback records that it has run and whether it
 * succeeded, and tryProceedPay acts only after both have reported. Depending on the cashier's
 * authentication data, the flow then opens a password page, a secret-free signing page, an
 * order-confirmation dialog or a bind-card flow. Exit paths report a result code with a distinct
 * callback_number through PayResultSender, and the final result arriving in onNewIntent goes to
 * the PreOrderHolder's config.
 */
package com.velvilor.wallet.pay.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.example.analysis.tool.TimeFormatter;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.app.AppContext;
import com.velvilor.core.util.DateUtils;
import com.velvilor.core.util.MoneyUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.WalletCallbacks.ResultCallback;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.bean.SPResponseCode;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.helper.RiskHandler;
import com.velvilor.wallet.bizbase.service.ServiceRegistry;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.response.SPHomeConfigResp;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.ui.ServiceActivity;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.NoRealNameDialog;
import com.velvilor.wallet.framework.widget.OrderConfirmDialog;
import com.velvilor.wallet.home.cache.HomeConfigCache;
import com.velvilor.wallet.home.code.handler.CodeHandler;
import com.velvilor.wallet.home.code.service.PayCodeRequests;
import com.velvilor.wallet.home.setting.SPValidatorIDCardActivity;
import com.velvilor.wallet.pay.activity.SPPassWordActivity;
import com.velvilor.wallet.pay.bean.PayInfoHolder;
import com.velvilor.wallet.pay.bean.SPStartPayParams;
import com.velvilor.wallet.pay.business.CztInfoQuery;
import com.velvilor.wallet.pay.pay.bean.SPAuthPayRequest;
import com.velvilor.wallet.pay.pay.bean.SPVoucherBO;
import com.velvilor.wallet.pay.pay.payflow.CashierCallback;
import com.velvilor.wallet.pay.pay.payflow.PayFlowHelper;
import com.velvilor.wallet.pay.pay.payflow.CashierTracker;
import com.velvilor.wallet.pay.pay.payflow.UserInfoCallback;
import com.velvilor.wallet.pay.pay.respone.SPCashierRespone;
import com.velvilor.wallet.pay.pay.util.PayResultSender;
import com.velvilor.wallet.pay.pay.helper.PreOrderHolder;
import com.velvilor.wallet.pay.pay.helper.SetPasswordHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付入口界面, 负责初始化数据, 处理支付流程和跳转
 * 关键方法:
 * 1 :{@link #initPayParams()} 用于业务收银台发起时传进来的参数
 * 2 :{@link #startPayFlow()} 用户发起支付时, 启动核心流程
 * 3 :{@link #tryProceedPay()} 支付流程控制器, 根据上一步返回结果来控制下一步操作
 */

public class SPPayEntryActivity extends ServiceActivity implements CodeHandler, UserInfoCallback, CashierCallback {

    /**
     * Set to true only when the CZT reply has the success code and a non-null result object.
     * tryProceedPay clears it again after using the data.
     */
    private boolean userInfoReady;//取CZT信息的结果
    /**
     * Set to true only when the cashier reply's result code is "0". It is cleared together with
     * userInfoReady in tryProceedPay.
     */
    private boolean cashierReady;//取收银台信息的结果
    private SPHomeCztInfoResp homeCztInfo; //CZT
    private SPCashierRespone cashierResponse; //收银台信息
    protected SPStartPayParams payParams;//发起支付时,传入的参数
    /**
     * Stored unchanged from onUserInfoResult. tryProceedPay compares it to pick the next step.
     */
    private String payScene; //查询用户信息返回的场景
    /**
     * Filled by applyPayConfig. While it is still empty, showPayConfirmDialog uses the free-secret
     * string resource as the button text instead.
     */
    private String withoutPwdButtonText = "";
    /**
     * Set as soon as onCashierResult runs, whatever the outcome, so tryProceedPay knows this
     * request has finished.
     */
    private boolean cashierQueried;//是否查询了收银台
    /**
     * Set at the top of onUserInfoResult, before anything can throw, so even a malformed reply
     * counts as finished.
     */
    private boolean userInfoQueried;//是否查询了CZT
    private PreOrderRespone preOrderInfo; //从PreOrderHolder获取的预下单信息
    /**
     * Null until loadVouchers finds marketing on the cashier result, or until the coupon picker
     * returns a list in applyCouponSelection.
     */
    private List<SPVoucherBO> vouchers;
    /**
     * Taken from the coupon picker's result and passed on to both confirmation dialogs.
     */
    private boolean couponIndexSelected = false;
    private OrderConfirmDialog orderConfirmDialog;
    private NoRealNameDialog secretFreeDialog;
    /**
     * Set by cancelPay and by the abort branches of onCashierError. Once it is set,
     * onCashierResult returns early, so a late cashier reply cannot restart the flow.
     */
    private boolean payAborted = false; //是否中断支付 true:中断 false:未中断


    /**
     * 传入handler id
     * 首先构建一个intent
     *
     * @param instance PUS id
     * @return 返回intent
     */
    @NonNull
    public static Intent createServiceIntent(int instance) {
        // The registry key and instance number put here are the same two extras that initPayParams
        // and onNewIntent read back to find the PreOrderHolder.
        Intent serviceIntent = new Intent(AppContext.getInstance().getApplication(), SPPayEntryActivity.class);
        serviceIntent.putExtra("KEY_SERVICE_NAME", "SERVICE_KEY_PAYMENT_SERVICE");
        serviceIntent.putExtra("KEY_SERVICE_INSTANCE", instance);
        return serviceIntent;
    }

    public static void startPayEntry(@NonNull Context context, Bundle bundle) {
        Intent intent = new Intent(context, SPPayEntryActivity.class);
        if (bundle != null) intent.putExtras(bundle);
        // SINGLE_TOP together with CLEAR_TOP reuses an instance already on the stack. That
        // instance receives the bundle through onNewIntent, which is the path the final payment
        // result takes.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisibility(View.GONE);
        // Fully transparent ARGB, so the entry layout shows through the status bar.
        setStatusBarColor(this, Color.parseColor("#00000000"));
        setContentView(R.layout.wifipay_pay_entry);
        // initPayParams must run first: startPayFlow does nothing while preOrderInfo is null.
        initPayParams();//获取数据
        startPayFlow();//启动支付流程
    }

    /**
     * 初始化数据
     */
    private void initPayParams() {
        // Starts with an empty map and an empty card list, so later code can put into
        // additionalParams and read cards without checking for null.
        payParams = new SPStartPayParams();
        payParams.additionalParams = new HashMap<String, String>();
        payParams.cards = new ArrayList<SPPayCard>();//支付工具列表
        Intent intent = getIntent();
        try {
            // Falls back to -1 when the extra is absent.
            int instance = intent.getIntExtra("KEY_SERVICE_INSTANCE", -1);
            String serviceName = intent.getStringExtra("KEY_SERVICE_NAME");
            // The registry entry is cast to PreOrderHolder. A missing entry or a missing pre-order
            // leaves preOrderInfo null.
            PreOrderHolder holderProp = (PreOrderHolder) ServiceRegistry.getService(serviceName, instance);
            if (holderProp != null && holderProp.getPreOrder() != null) {
                this.preOrderInfo = holderProp.getPreOrder();
            }
        } catch (NullPointerException e) {
            throw new NullPointerException("");
        }
        if (preOrderInfo != null) {
            // The merchant id goes into the shared PayInfoHolder singleton only when a pre-order
            // was found.
            PayInfoHolder.getInstance().setMerchantNo(preOrderInfo.getMchId());
        }
    }

    /**
     * 启动支付流程
     */
    private void startPayFlow() {
        // Without a pre-order neither query is sent, so neither callback fires and tryProceedPay
        // is never reached.
        if (preOrderInfo != null) {
            // Numeric biz codes are rewritten to names: for example "1" becomes "REDPACKET". Any
            // other value is left as it is.
            if ("0".equals(preOrderInfo.getBizCode())) {
                preOrderInfo.setBizCode("DEFAULT_PAY");
            } else if ("1".equals(preOrderInfo.getBizCode())) {
                preOrderInfo.setBizCode("REDPACKET");
            } else if ("2".equals(preOrderInfo.getBizCode())) {
                preOrderInfo.setBizCode("CONVERSATION_TRANSFER");
            }
            // The boolean and the biz code go to the CZT query; an empty biz code is sent as
            // DEFAULT_PAY. The reply comes back through onUserInfoResult.
            CztInfoQuery.queryHomeCztInfo(this, this, true, TextUtils.isEmpty(preOrderInfo.getBizCode()) ? "DEFAULT_PAY" : preOrderInfo.getBizCode(), preOrderInfo.getMchId());
            CashierTracker.getInstance().reportPreOrder(this, preOrderInfo);
            // The request time goes into the shared tracking map. reportRawData sends that map
            // later, from onCashierResult or onCashierError.
            CashierTracker.getInstance().trackingParams.put("orderRequestTime", com.velvilor.core.util.DateUtils.formatDateTimeMillis(System.currentTimeMillis()));
            // Both queries are now in flight at once, and either may answer first.
            PayFlowHelper.requestCashier(this, preOrderInfo, this); //查询一个收银台
        }
    }

    /**
     * 支付流程分派，当CZT信息和收银台信息都有数据时
     */
    private void tryProceedPay() {
        // Every callback outcome calls this method, so the first reply just returns here. For
        // example, if the cashier answers first, cashierQueried is true and userInfoQueried is
        // false, so nothing happens; when the CZT reply arrives, both flags are true and the flow
        // continues.
        if (!userInfoQueried || !cashierQueried)
            return; // 请求任务没有结束, 等待

        // 数据为空, 终止支付流程
        if (!cashierReady || !userInfoReady) {
            cancelPay();
            return;
        }

        // 数据已经使用, 擦除
        cashierReady = false;
        userInfoReady = false;


        // 补充更新支付工具
        if (homeCztInfo != null && homeCztInfo.resultObject != null
                && homeCztInfo.resultObject.paymentTool != null
                && homeCztInfo.resultObject.paymentTool.getItems().size() > 0) {
            payParams.cards = (ArrayList) homeCztInfo.resultObject.paymentTool.getItems();
        }

        // Nothing further happens here unless PayFlowHelper reports that the cashier result needs
        // authentication.
        if (PayFlowHelper.isAuthenticationRequired(cashierResponse)) {
            // Each branch reports its step name to analytics before acting. A scene that matches
            // none of them shows the timeout message and cancels.
            if ("".equals(payScene)) {
                AnalyticsReporter.reportNextStep(this, "cashier");
                openNextPayPage(); //打开下一个页面
            } else if ("".equals(payScene)) {
                AnalyticsReporter.reportNextStep(this, "setpw");
                handleSetPassword(); // 设置密码
            } else if ("".equals(payScene)) {
                AnalyticsReporter.reportNextStep(this, "bindcard");
                showSecretFreeConfirm();// 密码免确认
            } else {
                showErrorMessage(getString(R.string.wifipay_query_paytool_timeout));
                cancelPay();
            }
        }
    }

    /**
     * 查询到了CZT信息,回调
     *
     * @param response CZT数据
     * @param scene    场景
     */
    @Override
    public void onUserInfoResult(Object response, String scene) {
        // Set first, so the exception path below still counts this request as finished.
        userInfoQueried = true;
        try {
            Logger2.log("NEW_PAY_TYPE", "查询用户信息  返回结果处理方法");
            // A null reply or one of another type throws inside this try. The catch then calls
            // tryProceedPay with userInfoReady still false, which leads to cancellation once the
            // cashier has also answered.
            this.homeCztInfo = (SPHomeCztInfoResp) response;
            this.payScene = scene;
            if (SPResponseCode.SUCCESS.getCode().equals(homeCztInfo.resultCode) && homeCztInfo.resultObject != null) {
                Logger2.log("NEW_PAY_TYPE", "查询用户信息成功返回");
                userInfoReady = true;
                tryProceedPay();
            } else {
                Logger2.log("NEW_PAY_TYPE", "");
                if (homeCztInfo != null) {
                    // The server's own message is shown when the result code is not the success
                    // code.
                    showInfoMessage(homeCztInfo.resultMessage);
                }
                tryProceedPay();
            }
        } catch (Exception e) {
            tryProceedPay();
        }
    }

    private void cancelPay() {
        // Marked before the result is sent, so a cashier reply that arrives later is ignored by
        // onCashierResult.
        markPayAborted();
        Map<String, String> ext = new HashMap<String, String>();
        // The callback_number tells which exit path produced the -2. This one differs from "0004"
        // and "0005", which are used in onCashierError.
        ext.put("callback_number", "0002");
        PayResultSender.sendResult(this, -2, "", ext);
    }

    private void markPayAborted() {
        this.payAborted = true;
    }

    /**
     * 查询到了收银台,回调
     */
    @Override
    public void onCashierResult(Object response) {
        // Recorded even when the payment was aborted, so the pair of flags stays consistent.
        cashierQueried = true;
        if (payAborted) {
            return;
        }
        Logger2.log("NEW_PAY_TYPE", "开始调用收银台");
        if (response != null) {
            try {
                // Only an SPCashierRespone is processed. The response is kept, and the order
                // response is reported before the result code is checked.
                if (response instanceof SPCashierRespone) {
                    cashierResponse = (SPCashierRespone) response;
                    CashierTracker.getInstance().reportOrderResponse(this, cashierResponse, preOrderInfo);
                    // Result code "0" counts as success: the tracking map is sent and cashierReady
                    // is set. Any other code, or an exception here, still calls tryProceedPay,
                    // which then cancels.
                    if (cashierResponse.getResultCode().equals("0")) {
                        AnalyticsReporter.reportRawData(this, CashierTracker.getInstance().trackingParams);
                        cashierReady = true;
                        tryProceedPay();
                    } else {
                        tryProceedPay();
                    }
                }
            } catch (Exception e) {
                tryProceedPay();
            }

        }
    }

    /**
     * 处理收银台查询的错误, 包括风控处理
     *
     * @return true: hijack message flow
     */
    @Override
    public boolean onCashierError(Object error) {
        // Anything that is not an ErrorInfo returns false, leaving the error to the caller's
        // default handling.
        if (error != null && error instanceof ErrorInfo) {
            final ErrorInfo errorInfo = (ErrorInfo) error;
            // These four codes end the payment directly: the error message is added to the
            // tracking map, the map is reported, and -2 is sent with "0005".
            if (errorInfo.getCode().equals("9") || errorInfo.getCode().equals("-1") ||
                    errorInfo.getCode().equals("99") || errorInfo.getCode().equals("17009")) {
                CashierTracker.getInstance().trackingParams.put("errorDetail", errorInfo.getMessage());
                AnalyticsReporter.reportRawData(this, CashierTracker.getInstance().trackingParams);

                markPayAborted();
                Map<String, String> ext = new HashMap<String, String>();
                ext.put("callback_number", "0005");
                PayResultSender.sendResult(this, -2, "", ext);
            } else {
                // Other codes go to RiskHandler. Whether the user cancels or confirms its prompt,
                // -2 is sent with "0031".
                RiskHandler riskHandler = RiskHandler.create(this, errorInfo);
                boolean result = riskHandler.handleRisk(new RiskHandler.ResultCallback() {
                    @Override
                    public void onCancelled() {
                        Map<String, String> ext = new HashMap<String, String>();
                        ext.put("callback_number", "0031");
                        PayResultSender.sendResult(SPPayEntryActivity.this, -2, "", ext);
                    }

                    @Override
                    public void onConfirmed() {
                        Map<String, String> ext = new HashMap<String, String>();
                        ext.put("callback_number", "0031");
                        PayResultSender.sendResult(SPPayEntryActivity.this, -2, "", ext);
                    }
                });
                // A false result means the risk handler did not take the error. The payment is
                // then aborted with "0004".
                if (!result) {
                    markPayAborted();
                    Map<String, String> ext = new HashMap<String, String>();
                    ext.put("callback_number", "0004");
                    PayResultSender.sendResult(this, -2, "", ext);
                }
            }
            return true;
        }
        return false;
    }

    private void handleSetPassword() {
        showSetPasswordDialog();
    }

    /***
     * 展示设置/修改支付密码弹框
     */
    public void showSetPasswordDialog() {
        // The "go set" button is wired to the NegativeListener and opens ID-card validation. The
        // cancel button is wired to the PositiveListener and sends -3 with "0007" before
        // finishing.
        showCancelableDialog("",
                getString(R.string.wifipay_setpwd_alert_tip),
                getString(R.string.wifipay_go_set),
                new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        // 跳转设置密码界面
                        openIdCardValidation();
                    }
                },
                getString(R.string.wifipay_cancel),
                new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        Map<String, String> ext = new HashMap<String, String>();
                        ext.put("callback_number", "0007");
                        PayResultSender.sendResult(SPPayEntryActivity.this, -3,
                                "", ext);
                        finish();
                    }
                }, false);
    }

    /**
     * 跳转密码设置
     */
    private void openIdCardValidation() {
        Logger2.log("NEW_PAY_TYPE", "跳转到身份证校验界面");
        Intent it = new Intent(this, SPValidatorIDCardActivity.class);
        // onActivityResult treats result code 4 as the return from this page and calls
        // openNextPayPage; the request code is not checked there.
        this.startActivityForResult(it, 4);
    }

    /**
     * 显示密码免确认界面
     */
    private void showSecretFreeConfirm() {
        showSecretFreeDialog(cashierResponse);
    }

    /**
     * 显示收银台支付界面
     *
     * @param cashierRespone 收银台信息
     * @param arrayList      支付工具列表
     */
    private void showPayConfirmDialog(final SPCashierRespone cashierRespone,
                                      ArrayList<SPPayCard> arrayList) {
        Logger2.log("PAY_DIALOG", "showOrderConfirmDialog");
        // Vouchers have to be loaded before the dialog is built, because the constructor receives
        // the list.
        loadVouchers();
        // Needs preOrderInfo and homeCztInfo.resultObject to be non-null. This holds when the
        // method is reached through applyPaymentTools after both queries succeeded.
        orderConfirmDialog = new OrderConfirmDialog(SPPayEntryActivity.this,
                cashierRespone, preOrderInfo.getPrepayId(), arrayList,
                vouchers, couponIndexSelected,
                homeCztInfo.resultObject.availableBalance);

        orderConfirmDialog.show();
        // Falls back to the resource text when applyPayConfig has not set a button label.
        if (TextUtils.isEmpty(withoutPwdButtonText)) {
            orderConfirmDialog.setButtonText(getResources().getString(R.string.wifipay_free_secret));
        } else {
            orderConfirmDialog.setButtonText(withoutPwdButtonText);
        }

        AnalyticsReporter.reportPageStartedOrder(this,
                com.velvilor.core.util.DateUtils.formatDateTimeMillis(System
                        .currentTimeMillis()), cashierRespone.getResultObject()
                .getOutTradeNo(), cashierRespone.getResultObject().getMchId());

        orderConfirmDialog.setOnPayListener(new OrderConfirmDialog.OnPayListener() {
            @Override
            public void onPay() {
                if (null != orderConfirmDialog.getPayCard()) { // 选择了银行卡
                    payParams.chosenCard = orderConfirmDialog.getPayCard();
                    // The request is built with PayFlowHelper's default voucher from the list. The
                    // dialog's selected voucher only affects the realAmount entry below.
                    SPVoucherBO voucher = PayFlowHelper.getDefaultVoucher(vouchers);
                    SPAuthPayRequest request = PayFlowHelper.buildAuthPayRequest(cashierResponse, preOrderInfo, payParams, "", voucher, orderConfirmDialog.isNoPayNeeded());

                    // 请使用新卡支付
                    if ("NEW_CARD".equals(orderConfirmDialog.getPayCard().getType())) {
                        // realAmount is put only when vouchers exist and the dialog has a selected
                        // voucher.
                        if (vouchers != null && vouchers.size() > 0 && (orderConfirmDialog != null && orderConfirmDialog.getSelectedVoucher() != null)) {
                            payParams.additionalParams.put("realAmount", orderConfirmDialog.getSelectedVoucher().getActPayAmount());
                        }

                        bindCardAndPay(request);
                    } else {
                        PayFlowHelper.submitAuthPay(SPPayEntryActivity.this, cashierResponse, request, preOrderInfo, null);
                    }
                } else {
                    // 用户没有指定支付工具, 打开绑卡流程
                    openBindCard(true);
                }
            }
        });
        // Closing reports the page event, then sends -3 with "0008" and finishes the activity.
        orderConfirmDialog
                .setOnCloseListener(new OrderConfirmDialog.OnCloseListener() {
                    @Override
                    public void onClose() {
                        AnalyticsReporter
                                .reportPageStartedWithOrder(
                                        SPPayEntryActivity.this,
                                        com.velvilor.core.util.DateUtils
                                                .formatDateTimeMillis(System
                                                        .currentTimeMillis()),
                                        cashierRespone.getResultObject()
                                                .getOutTradeNo(), cashierRespone
                                                .getResultObject().getMchId());

                        Map<String, String> ext = new HashMap<String, String>();
                        ext.put("callback_number", "0008");
                        PayResultSender.sendResult(
                                SPPayEntryActivity.this, -3,
                                "", ext);
                        finish();
                    }
                });
        // The back key sends -3 with "0009" and finishes; the page event is reported after
        // finish() has been called.
        orderConfirmDialog.setOnBackListener(new OrderConfirmDialog.OnBackListener() {
                                                 @Override
                                                 public void onBackKey() {
                                                     Map<String, String> ext2 = new HashMap<String, String>();
                                                     ext2.put("callback_number", "0009");
                                                     PayResultSender.sendResult(SPPayEntryActivity.this, -3, "", ext2);
                                                     finish();
                                                     AnalyticsReporter.reportPageStartedWithOrder(SPPayEntryActivity.this, com.velvilor.core.util.DateUtils.formatDateTimeMillis(System.currentTimeMillis()), cashierRespone.getResultObject().getOutTradeNo(), cashierRespone.getResultObject().getMchId());
                                                 }
                                             }
        );

        payParams.chosenCard = orderConfirmDialog.getPayCard(); // the card the dialog shows, which the report names; none is a new card
        // Example: if no card is shown, or the card's desc equals the new-card text resource, the
        // report says "newcard". A bank card with paymentType X reports X instead.
        String paymentType = payParams.chosenCard == null || payParams.chosenCard.desc.equals(getResources().getString(R.string.wifipay_new_card_pay_text)) ? "newcard" : payParams.chosenCard.paymentType;
        AnalyticsReporter.reportCashierPayMethod(this,
                TimeFormatter.formatTime(System.currentTimeMillis()),
                cashierRespone.getResultObject().getOutTradeNo(), cashierRespone.getResultObject().getMchId(), "wallet_WithoutPwd", paymentType);
    }

    /**
     * 显示密码免确认界面
     *
     * @param cashierRespone 收银台信息
     */
    private void showSecretFreeDialog(final SPCashierRespone cashierRespone) {
        Logger2.log("PAY_DIALOG", "showOrderConfirmDialog");
        loadVouchers();
        // Unlike the order dialog, this one gets no card list, and its pay button opens binding
        // without verification.
        secretFreeDialog = new NoRealNameDialog(this, cashierRespone, vouchers,
                couponIndexSelected, preOrderInfo.getPrepayId());

        secretFreeDialog.show();
        secretFreeDialog.setOnPayListener(new OrderConfirmDialog.OnPayListener() {
            @Override
            public void onPay() {
                openBindCard(false);
            }
        });

        // Close sends -3 with "0010" and back sends -3 with "0011". Neither listener calls
        // finish().
        secretFreeDialog
                .setOnCloseListener(new OrderConfirmDialog.OnCloseListener() {
                    @Override
                    public void onClose() {
                        Map<String, String> ext = new HashMap<String, String>();
                        ext.put("callback_number", "0010");
                        PayResultSender.sendResult(
                                SPPayEntryActivity.this, -3,
                                "", ext);
                    }
                });

        secretFreeDialog.setOnBackListener(new OrderConfirmDialog.OnBackListener() {
            @Override
            public void onBackKey() {
                Map<String, String> ext = new HashMap<String, String>();
                ext.put("callback_number", "0011");
                PayResultSender.sendResult(SPPayEntryActivity.this, -3,
                        "", ext);
            }
        });
    }

    private void bindCardAndPay(final SPAuthPayRequest authRequest) {
        SPBindCardParam param = new SPBindCardParam();
        if (payParams != null) {
            // The chosen card is read from orderConfirmDialog, so this needs that dialog to exist.
            // Both callers reach it only through that dialog.
            payParams.chosenCard = orderConfirmDialog.getPayCard();
            // A CONVENIENCE cashier type is switched to CALLAPPPAY before binding.
            if (SPCashierType.CONVENIENCE.getType().equals(payParams.type)) {
                payParams.type = SPCashierType.CALLAPPPAY.getType();
            }
        }

        // The bind uses the pre-order's biz code, or DEFAULT_PAY when that code is null. Without a
        // pre-order, no biz code is set.
        if (preOrderInfo != null) {
            if (preOrderInfo.getBizCode() != null) {
                param.setBizCode(preOrderInfo.getBizCode());
            } else {
                param.setBizCode("DEFAULT_PAY");
            }
        }

        param.setBindcardVerify("bindcard_need_verify");
        param.setBindCardScene("new_pay");
        param.setMerchantId(authRequest.getMchId());
        Navigator.bindCard(this, param, new ResultCallback() {
            @Override
            public void onResult(int resultCode, String message, Map<String, Object> result) {
                // Result code 0 means the bind succeeded. The request then takes the returned
                // password and the agreement number, is marked as not signing the no-password
                // contract, and is submitted as CONVENIENCE.
                if (resultCode == 0) {
                    if (result != null) {
                        Object obj = result.get("KEY_CALLBACK_DATA");
                        if (obj instanceof BindCardResponse) {
                            BindCardResponse response = (BindCardResponse) obj;
                            authRequest.setPayPwd(response.getPwd());
                            authRequest
                                    .setAgreementNo(response
                                            .getBindCardDoSignResp().resultObject.agreementNo);
                            authRequest.setSignWithoutPayPwdContract(false);
                            authRequest.setPaymentType("CONVENIENCE");
                            PayFlowHelper.submitAuthPay(SPPayEntryActivity.this, cashierResponse, authRequest, preOrderInfo, null);
                        }
                    }
                } else {
                    // Any non-zero bind result ends the payment with -3 and "0012".
                    Map<String, String> ext2 = new HashMap<String, String>();
                    ext2.put("callback_number", "0012");
                    PayResultSender.sendResult(SPPayEntryActivity.this, -3, "",
                            ext2);
                }
            }
        }, false);

    }

    /**
     * 打开绑卡页面
     *
     * @param hasPassword true:绑卡需要验证
     */
    private void openBindCard(boolean hasPassword) {
        Logger2.log("NEW_PAY_TYPE", "绑卡开始界面");
        final SPBindCardParam bindCardParams = new SPBindCardParam();
        // The flag decides whether the bind flow asks for verification: true from the order
        // dialog, false from the secret-free dialog.
        if (hasPassword) {
            bindCardParams.setBindcardVerify("bindcard_need_verify");
        } else {
            bindCardParams.setBindcardVerify("bindcard_no_verify");
        }

        if (preOrderInfo != null) {
            // DEFAULT_PAY is used whenever a pre-order exists, whatever its own biz code.
            bindCardParams.setBizCode("DEFAULT_PAY");
        }

        if (vouchers != null) {
            SPVoucherBO defaultVoucher = PayFlowHelper.getDefaultVoucher(vouchers);
            if (defaultVoucher != null) {
            }
        }
        if (orderConfirmDialog != null && !TextUtils.isEmpty(orderConfirmDialog.getPayAmount()) && "0".equals(orderConfirmDialog.getPayAmount())) {
        }

        bindCardParams.setBindCardScene("new_pay");
        // Dereferences cashierResponse, so this needs the cashier query to have succeeded.
        bindCardParams.setMerchantId(cashierResponse.getResultObject()
                .getMchId());

        Navigator.bindCard(this, bindCardParams, new ResultCallback() {
            @Override
            public void onResult(int resultCode, String message,
                                 Map<String, Object> result) {
                if (resultCode == 0) {
                    if (result != null) {
                        Object obj = result.get("KEY_CALLBACK_DATA");
                        if (obj instanceof BindCardResponse) {
                            // 解析银行卡的信息
                            final BindCardResponse response = (BindCardResponse) obj;
                            final SetPasswordHelper setPasswordHelper = new SetPasswordHelper();
                            // The request number from the sign response lets SetPasswordHelper set
                            // a password for the newly bound card.
                            setPasswordHelper
                                    .setRequestNo(response.getBindCardDoSignResp().resultObject
                                            .setPayPwdRequestNo);
                            setPasswordHelper.startSetPassword(SPPayEntryActivity.this, new SetPasswordHelper.Callback2() {
                                @Override
                                public void onSuccess(Object object) {
                                    // A fresh request is built from the cashier result. It carries
                                    // the first coupon id when present, an empty voucher id, and
                                    // the helper's token as the password.
                                    SPAuthPayRequest authRequest = new SPAuthPayRequest();
                                    // When the cashier result is missing, nothing is submitted and
                                    // no result is sent.
                                    if (cashierResponse != null
                                            && cashierResponse.getResultObject() != null) {
                                        if (cashierResponse.getResultObject().getCouponDetails() != null
                                                && cashierResponse.getResultObject().getCouponDetails().size() > 0
                                                && cashierResponse.getResultObject().getCouponDetails()
                                                .get(0) != null) {
                                            authRequest.setCouponId(cashierResponse.getResultObject()
                                                    .getCouponDetails().get(0).getCouponId());
                                        }
                                        authRequest
                                                .setAgreementNo(response
                                                        .getBindCardDoSignResp().resultObject.agreementNo);
                                        authRequest.setMchId(cashierResponse
                                                .getResultObject().getMchId());
                                        authRequest.setOutTradeNo(cashierResponse
                                                .getResultObject().getOutTradeNo());
                                        authRequest.setPaymentType("CONVENIENCE");
                                        authRequest.setPrepayId(preOrderInfo.getPrepayId());
                                        authRequest.setSignWithoutPayPwdContract(false);
                                        authRequest
                                                .setPayPwd(setPasswordHelper.getToken());
                                        authRequest.setVoucherId("");

                                        PayFlowHelper.submitAuthPay(SPPayEntryActivity.this, cashierResponse, authRequest, preOrderInfo, null);
                                    }
                                }

                                @Override
                                public void onFailure(ErrorInfo errorInfo) {
                                    // A failure to set the password ends the payment with -3 and
                                    // "0006".
                                    Map<String, String> ext = new HashMap<String, String>();
                                    ext.put("callback_number", "0006");
                                    PayResultSender.sendResult(
                                            SPPayEntryActivity.this, -3,
                                            "", ext);
                                }
                            });
                        }
                    }
                } else {
                    // Any non-zero bind result ends the payment with -3 and "0015".
                    Map<String, String> ext2 = new HashMap<String, String>();
                    ext2.put("callback_number", "0015");
                    PayResultSender.sendResult(SPPayEntryActivity.this, -3, "",
                            ext2);
                }
            }
        }, false);
    }

    /***
     * 打开密码输入页+免密测试页
     */
    private void openNextPayPage() {
        payParams.productInfo = new SPStartPayParams.ProductInfo();
        if (cashierResponse != null && cashierResponse.getResultObject() != null) {
            payParams.productInfo.productName = cashierResponse.getResultObject().getBody();
            // Both productAmount and actPaymentAmount come from the actual payment amount. The
            // original amount and the discount are formatted separately.
            payParams.productInfo.productAmount = MoneyUtils.formatAmount(cashierResponse.getResultObject().getActPaymentAmount());
            payParams.productInfo.origOrderAmount = MoneyUtils.formatAmount(cashierResponse.getResultObject().getOrigOrderAmount());
            payParams.productInfo.actPaymentAmount = MoneyUtils.formatAmount(cashierResponse.getResultObject().getActPaymentAmount());
            payParams.productInfo.discountAmount = MoneyUtils.formatAmount(cashierResponse.getResultObject().getDiscountAmount());
            // A new map replaces additionalParams, so entries put earlier, such as realAmount, are
            // dropped.
            payParams.additionalParams = new HashMap<String, String>();
            payParams.additionalParams.put("orderName", cashierResponse.getResultObject().getBody());
            payParams.additionalParams.put("amount", cashierResponse.getResultObject().getOrigOrderAmount());
            payParams.additionalParams.put("memberId", ServiceManager.getInstance().getAuthService().getUserInfo().getMemberId());
            payParams.additionalParams.put("merchantOrderNo", cashierResponse.getResultObject().getOutTradeNo());
            payParams.additionalParams.put("merchantNo", cashierResponse.getResultObject().getMchId());
            payParams.additionalParams.put("payType", "native");
        }
        // The type is set even when there is no cashier result.
        payParams.type = "CONVENIENCE";//发起支付时的类型

        // 根据验证类型打开密码页、无密支付或免密签约页
        if (cashierResponse != null && cashierResponse.getResultObject() != null) {
            // PWD_VERIFY without the contract flag opens the password page. CONFIRM_WITHOUT_PWD
            // queries the config and CZT. PWD_VERIFY with the flag opens the secret-free page. Any
            // other type opens nothing.
            if ("PWD_VERIFY".equals(cashierResponse.getResultObject().getAuthenticationType()) &&
                    !cashierResponse.getResultObject().isShowWithoutPayPwdContract()) {
                Intent intent = new Intent(this, SPPassWordActivity.class);
                intent.putExtra("payParams", payParams);//发起支付时传输的对象
                intent.putExtra("preOrderInfo", preOrderInfo);//预下单
                intent.putExtra("prePayInfo", cashierResponse);
                // Needs homeCztInfo.resultObject to be non-null for the balance extra.
                intent.putExtra("sp_balance", homeCztInfo.resultObject.availableBalance);
                startActivity(intent);
            } else if ("CONFIRM_WITHOUT_PWD".equals(cashierResponse.getResultObject().getAuthenticationType())) {//无密
                // Both replies come back through handle(): NEW_PAY_CONFIG sets the button text and
                // QUERY_INFO opens the order confirmation dialog.
                PayFlowHelper.queryPayConfig(SPPayEntryActivity.this);
                PayCodeRequests.queryCztInfo(true, this);
            } else if ("PWD_VERIFY".equals(cashierResponse.getResultObject().getAuthenticationType()) &&
                    cashierResponse.getResultObject().isShowWithoutPayPwdContract()) {
                Intent intent = new Intent(this, SPSecretFreeActivity.class);
                intent.putExtra("secret_CASH_RESPONE", cashierResponse);
                intent.putExtra("secret_startparms", payParams);
                intent.putExtra("secret_prepay_RESPONE", preOrderInfo);
                startActivity(intent);
            }
        }
    }

    /**
     * 界面返回, 处理选择支付工具、优惠券、设置密码及身份校验的结果
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on the result code alone, not the request code. Code 2 carries a card chosen
        // from the picker.
        if (resultCode == 2 && data.getExtras() != null) {
            Logger2.log("PAY_COMMON_TAG", "resultCode == Constants.REQUEST_CODE_SELECT_CARD");
            // A card result is ignored unless the order dialog exists and is showing.
            if (orderConfirmDialog == null || (!orderConfirmDialog.isShowing())) {
                return;
            }
            SPPayCard newCurrentCard = (SPPayCard) data.getExtras().getSerializable("card_current");
            if (newCurrentCard != null) {
                // Picking a new card binds and pays at once. Any other card only updates the
                // dialog together with the balance.
                if ("NEW_CARD".equals(newCurrentCard.getType())) {
                    SPVoucherBO voucher = PayFlowHelper.getDefaultVoucher(vouchers);
                    SPAuthPayRequest request = PayFlowHelper.buildAuthPayRequest(cashierResponse, preOrderInfo, payParams, "", voucher, orderConfirmDialog.isNoPayNeeded());
                    bindCardAndPay(request);
                } else {
                    orderConfirmDialog.updatePayCard(newCurrentCard, homeCztInfo.resultObject.availableBalance);
                }
            }
        } else if (resultCode == 3 && data.getExtras() != null) {
            // Code 3 carries the coupon picker's choice.
            applyCouponSelection(data);
        } else if (resultCode == 6) {
            // Code 6 ends the payment with -3 and "0014".
            Map<String, String> ext = new HashMap<String, String>();
            ext.put("callback_number", "0014");
            PayResultSender.sendResult(this, -3, "", ext);
        } else if (resultCode == 4) {
            // Code 4 comes back from ID-card validation and reopens the authentication dispatch.
            openNextPayPage();
        }
    }

    /**
     * 异步接口返回后，转到成功的方法中
     *
     * @param response 返回数据
     * @param tag      请求标识
     */
    @Override
    public void handle(final Object response, Object tag) {
        // Tags other than these two are ignored.
        if ("NEW_PAY_CONFIG".equals(tag)) {
            applyPayConfig((SPHomeConfigResp) response);
        } else if ("QUERY_INFO".equals(tag)) {
            applyPaymentTools((SPHomeCztInfoResp) response);
        }
    }

    /**
     * 异步接口返回后，转到失败的方法中
     *
     * @param errorInfo 错误信息
     * @param tag       请求标识
     * @return 是否已处理
     */
    @Override
    public boolean canHandle(ErrorInfo errorInfo, Object tag) {
        // For both known tags the error message is shown and true is returned to claim the error.
        // Other tags return false.
        if ("NEW_PAY_CONFIG".equals(tag)) {
            showErrorMessage(errorInfo.getMessage());
            return true;
        } else if ("QUERY_INFO".equals(tag)) {
            showErrorMessage(errorInfo.getMessage());
            return true;
        }
        return false;
    }

    /**
     * 配置文件
     *
     * @param resultObject 首页配置
     */
    private void applyPayConfig(SPHomeConfigResp resultObject) {
        if (resultObject != null) {
            // Assumes the reply's resultObject is non-null. An empty label falls back to the
            // cached config's label, while a non-empty one is used and the reply is saved to the
            // cache. For example, a reply label of "X" sets the button text to "X" and caches the
            // reply.
            if (TextUtils.isEmpty(resultObject.resultObject.withoutPwdBtn)) {
                withoutPwdButtonText = HomeConfigCache.getInstance().getHomeConfig().resultObject.withoutPwdBtn;
            } else {
                withoutPwdButtonText = resultObject.resultObject.withoutPwdBtn;
                HomeConfigCache.getInstance().saveHomeConfig(resultObject);
            }
        }
    }

    /**
     * 应用支付工具
     *
     * @param response CZT数据
     */
    private void applyPaymentTools(SPHomeCztInfoResp response) {
        // The dialog opens only when a payment tool is present, and it uses the cashierResponse
        // stored by onCashierResult.
        if (response.resultObject.paymentTool != null) {
            ArrayList<SPPayCard> object = (ArrayList) response.resultObject.paymentTool.getItems();
            showPayConfirmDialog(cashierResponse, object);
        }
    }

    /**
     * 加载优惠券
     */
    private void loadVouchers() {

        // Without marketing, vouchers keeps its previous value, which is null at first or the
        // coupon picker's list.
        if (cashierResponse.getResultObject().isHasMarketing()) {//判断存不存在优惠信息
            vouchers = cashierResponse.getResultObject().getVouchers();
        }
    }


    /**
     * 应用优惠卷选择
     *
     * @param data 选择结果
     */
    private void applyCouponSelection(Intent data) {
        // The picker's list replaces vouchers, and the dialog is refreshed with it. This needs
        // orderConfirmDialog to be non-null.
        vouchers = (List<SPVoucherBO>) data.getExtras().getSerializable("select_coupon");
        couponIndexSelected = data.getExtras().getBoolean("select_coupon_index");
        orderConfirmDialog.updateCoupon(couponIndexSelected, vouchers);
    }

    /**
     * 接收支付结果并回调给调用方
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // getIntent() still returns the launch intent because setIntent is not called, so
                // the registry key comes from the original start.
                final int instance = getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1);
                String serviceKey = getIntent().getStringExtra("KEY_SERVICE_NAME");
                String keyRequestFailReason = (String) extras.get("KEY_REQUEST_FAIL_REASON");
                PreOrderHolder proper = (PreOrderHolder) ServiceRegistry.getService(serviceKey, instance);
                // Fail reason "10006" is sent to the holder's config as -2, with "0037" and a
                // sub_code. No result code is read from the extras in this case.
                if ("10006".equalsIgnoreCase(keyRequestFailReason)) {
                    Map<String, Object> result = new HashMap<String, Object>();
                    result.put("callback_number", "0037");
                    result.put("sub_code", "10006");
                    if (proper != null) {
                        proper.getConfig().onResult(-2, "", result);
                    }
                } else {
                    // Otherwise the code, message and ext map set by the result sender are passed
                    // unchanged to the holder's config, and then logged.
                    int resultCode = (Integer) extras
                            .get("sp_pay_result_code_key");
                    String resultMessage = (String) extras
                            .get("sp_pay_result_message_key");
                    Map ext = (Map) extras.get("sp_pay_result_ext_key");
                    if (proper != null) {
                        proper.getConfig().onResult(resultCode, resultMessage, ext);
                    }
                    Logger2.log("COMMON_TAG", String.format("code = %s message = %s ext = %s", resultCode, resultMessage, ext));
                }

            }
        }
    }
}
