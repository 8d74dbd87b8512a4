/*
 * Runs the payment-code screen: it fetches account and card info, shows either a QR code view or a
 * tips view in one container, and polls the server every three seconds to learn whether the
 * displayed code has been scanned. Network replies come back through handle and canHandle, which
 * route by a string tag to one handler per request kind. A poll reply moves a payment through
 * pending, success, password-required, failure or closed states, using a 60-second timeout and
 * delayed messages driven by one main-thread Handler. The timer, the QR view and the paying flag
 * are shared by these paths and are torn down on stop, on destroy and on each final result.
 */
package com.velvilor.wallet.home.code.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.NetworkUtil;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.widget.dialog.CancelListener;
import com.velvilor.wallet.framework.widget.dialog.ConfirmListener;
import com.velvilor.wallet.home.code.handler.CodeHandler;
import com.velvilor.wallet.home.code.bean.SPNewResponseCode;
import com.velvilor.wallet.home.code.response.SPBatchPayCodeResp;
import com.velvilor.wallet.home.code.response.SPPayCodeAuthResp;
import com.velvilor.wallet.home.code.response.SPPayCodeStatusResp;
import com.velvilor.wallet.home.code.service.PayCodeHelper;
import com.velvilor.wallet.home.code.service.PayCodeRequests;
import com.velvilor.wallet.home.code.storage.PayCodeStorage;
import com.velvilor.wallet.home.code.view.SPQRCodeTipsView;
import com.velvilor.wallet.home.code.view.SPQRCodeView;
import com.velvilor.wallet.home.widget.popup.CustomPopupWindow;
import com.velvilor.wallet.home.widget.popup.PopupUtils;
import com.velvilor.wallet.pay.activity.SPPassWordActivity;
import com.velvilor.wallet.pay.activity.SPPayResultActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener, as the callback target for every request it sends (CodeHandler),
 * and as the view initializer for the "more" popup.
 */
public class SPPaymentCodeActivity extends BaseActivity implements View.OnClickListener, CodeHandler, CustomPopupWindow.ViewInitializer {
    /**
     * Static, so it is shared by every instance of this screen; onStop clears it when the whole
     * app leaves the foreground, and the next onResume sets it and reloads codes.
     */
    public static boolean wokenFromBackground = false;

    private LinearLayout containerLayout;
    private ImageView moreButton;

    private TextView instructionsView; // 用户协议
    private TextView suspendView; // 关闭功能
    private TextView cancelView; // 取消

    /**
     * The timer and its task are always created and cancelled as a pair; a cancelled Timer or
     * TimerTask cannot be scheduled again, so both are rebuilt on restart.
     */
    private Timer timer;
    private AuthPollTask refreshTask; // 定时轮询授权

    private SPQRCodeView qrCodeView;
    private SPQRCodeTipsView tipsView; // 未开通、错误提示界面
    private CustomPopupWindow popupWindow;

    /**
     * Start times are captured just before each request so the analytics calls in the matching
     * handler can report how long that request took.
     */
    private long createTime;
    private long batchRequestTime;
    private long statusRequestTime;
    private long authRequestTime;

    /**
     * Holds the page name of whichever view was put in the container last; onDestroy reports it as
     * the exit page.
     */
    private String pageName;
    /**
     * One-shot guard so the time from creation to first content is reported only once, whichever
     * of the two views appears first.
     */
    private boolean pageNameReported = false;
    /**
     * Stays 0 unless a successful info reply carries a certificate number; see handleQueryInfo for
     * the other values.
     */
    private int passwordState;
    /**
     * Only the suspend confirmation sets this field to "SUSPEND"; the status handlers compare
     * against it to decide what their reply means.
     */
    private String openStatus = "";// ENABLED、SUSPEND
    /**
     * Trade number of the payment currently shown as pending; the timeout message records it in
     * history when it fires.
     */
    private String outTradeNo;
    private String userIds = "";// appVersion,osVersion

    private SPHomeCztInfoResp cztInfo;
    private SPPayCard currentCard;
    private ArrayList<SPPayCard> payCards = new ArrayList<SPPayCard>();

    /**
     * True from the first pending poll reply until a final result or the timeout; it stops repeat
     * pending replies from stacking loading dialogs or timeouts.
     */
    private boolean paying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initData, because its info request can come back and touch the
        // container.
        init();
    }

    public void init() {
        initViews();
        initData();
        bindListeners();
    }

    public void initViews() {
        // The entry time for the first-content analytics event is taken here, before layout
        // inflation.
        createTime = System.currentTimeMillis();
        // Brightness is compared as a percentage of 255; for example a value of 100 gives about
        // 39.2, below 45, so the window is brightened to a fixed level, while 128 gives about 50.2
        // and is left alone.
        int brightness = PayCodeHelper.getScreenBrightness(SPPaymentCodeActivity.this);
        if (((float) brightness / Float.valueOf(255.0f)) * 100.0f < 45.0f) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = 0.4509804f;
            getWindow().setAttributes(lp);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); //禁止截屏

        setContentView(R.layout.wifipay_activity_payment_code);
        setTitleName(ResourceUtils.getString(R.string.wifipay_payment_code_title));
        containerLayout = (LinearLayout) findViewById(R.id.wifipay_payment_container);
        moreButton = (ImageView) findViewById(R.id.wifipay_payment_more);
    }

    public void initData() {
        // With no network the info request is skipped, so neither the card data nor cztInfo is
        // filled in on this pass.
        if (NetworkUtil.isNetworkAvailable()) {
            PayCodeRequests.queryCztInfo(true, this);
        }
        // Built as "appVersion,osVersion" when either part is non-empty, so app version A with an
        // empty OS version gives "A,"; both empty gives an empty string.
        if (!TextUtils.isEmpty(DeviceInfo2.getInstance().getAppVersion()) || !TextUtils.isEmpty(DeviceInfo2.getInstance().getOsVersion())) {
            userIds = DeviceInfo2.getInstance().getAppVersion() + "," + DeviceInfo2.getInstance().getOsVersion();
        } else {
            userIds = "";
        }
    }

    public void bindListeners() {
        moreButton.setOnClickListener(this);
    }

    private void initTimer() {
        timer = new Timer();
        refreshTask = new AuthPollTask();
    }

    /**
     * Needs a network; if no usable codes are stored it fetches a new batch, otherwise it loads
     * the stored batch only into a QR view that shows no code yet.
     */
    public void requestPayCode() {
        if (NetworkUtil.isNetworkAvailable()) {
            if (!PayCodeHelper.hasValidPayCodes(this)) { // 本地无可用付款码，请求批量二维码
                batchRequestTime = System.currentTimeMillis();
                PayCodeRequests.queryBatchPayCodes(this, userIds, this);
            } else {
                if (qrCodeView != null && TextUtils.isEmpty(qrCodeView.getCodeStr())) {
                    qrCodeView.loadCodes(PayCodeStorage.getBatchPayCodes(this));
                }
            }
        }
    }

    @Override
    public void handle(Object result, Object tag) {
        if ("BATCH_CODE".equals(tag)) {
            handleBatchPayCode((SPBatchPayCodeResp) result);
        } else if ("CODE_STATUS".equals(tag)) {
            handleCodeStatus((SPPayCodeStatusResp) result);
        } else if ("QUERY_CODE_STATUS".equals(tag)) {
            handleAuthResult((SPPayCodeAuthResp) result);
        } else if ("QUERY_INFO".equals(tag)) {
            cztInfo = (SPHomeCztInfoResp) result;
            handleQueryInfo(cztInfo);
        }
    }

    @Override
    public boolean canHandle(ErrorInfo errorInfo, Object tag) {
        if ("BATCH_CODE".equals(tag)) {
            handleBatchCodeError(errorInfo);
            return true;
        } else if ("CODE_STATUS".equals(tag)) {
            handleCodeStatusError(errorInfo);
            return true;
        } else if ("QUERY_INFO".equals(tag)) {
            // Info failures are only counted in analytics; the screen keeps whatever it is
            // showing.
            AnalyticsReporter.reportStatusCount(this, "fail", "");
            return true;
        }

        return false;
    }

    /**
     * 请求批量二维码返回
     *
     * @param resp
     */
    private void handleBatchPayCode(SPBatchPayCodeResp resp) {
        String resultMsg = "";
        // An unsuccessful reply still reaches the timing report below, with an empty message.
        if (resp.isSuccessful()) {
            resultMsg = resp.resultMessage;
            if (resp.getPayCodes() != null && resp.getPayCodes().size() > 0) {
                PayCodeHelper.saveBatchPayCodes(this, resp);
                // An existing QR view that already shows a code keeps it; the new batch is only
                // stored for later use.
                if (qrCodeView != null) {
                    if (TextUtils.isEmpty(qrCodeView.getCodeStr())) {
                        qrCodeView.loadCodes(resp);
                    }
                } else {
                    // showCodeView reads cztInfo, so this path relies on the info reply having
                    // arrived before the batch reply.
                    showCodeView();
                }
            }
        }

        long finishTime = System.currentTimeMillis();
        AnalyticsReporter.reportDetailTimed(this, batchRequestTime, resultMsg, finishTime);
    }

    /**
     * 批量二维码请求失败返回
     *
     * @param errorInfo
     */
    private void handleBatchCodeError(ErrorInfo errorInfo) {
        String resultMsg;
        long finishTime = System.currentTimeMillis();

        // Both branches stop polling and switch to the network tips view; a login-expired code
        // additionally shows a dialog with the server message.
        if (SPNewResponseCode.LOGIN_EXPIRED.getCode().equals(errorInfo.getCode())) {
            resultMsg = errorInfo.getMessage();
            stopTimer();
            if (qrCodeView != null) {
                qrCodeView.stopRefresh();
            }
            showStyleTips("CODE_STYLE_NETWORK_NONE");
            showCancelableDialog(null, errorInfo.getMessage(), "去登录", new ConfirmListener() {
                @Override
                public void onConfirm() {
                }
            }, null, null, false);
        } else {
            resultMsg = errorInfo.getMessage();
            stopTimer();
            if (qrCodeView != null) {
                qrCodeView.stopRefresh();
            }
            showStyleTips("CODE_STYLE_NETWORK_NONE");
        }

        AnalyticsReporter.reportDetailTimed(this, batchRequestTime, resultMsg, finishTime);
    }

    /**
     * 二维码开通状态返回
     *
     * @param resp
     */
    private void handleCodeStatus(SPPayCodeStatusResp resp) {
        String status = "";
        String resultMsg = "";
        long finishTime = System.currentTimeMillis();

        // On success with the field set to "ENABLED" it requests codes and shows the opened tips;
        // the field value is saved locally on any success, whatever it is.
        if (resp.isSuccessful()) {
            resultMsg = resp.resultMessage;
            if (openStatus.equals("ENABLED")) {
                status = "on";
                requestPayCode();
                showStyleTips("OPEN_STYLE");
            }
            PayCodeStorage.saveOpenStatus(this, openStatus);
        }

        AnalyticsReporter.reportStatusDetail(this, statusRequestTime, status, finishTime, resultMsg);
    }

    /**
     * 二维码开通状态返回错误或者失败
     *
     * @param errorInfo
     */
    private void handleCodeStatusError(ErrorInfo errorInfo) {
        String status = "";
        String resultMsg = "";
        long finishTime = System.currentTimeMillis();
        resultMsg = errorInfo.getMessage();
        // A failed status call while suspending still shows the not-opened view, since the suspend
        // was already applied locally; any other failure shows the password crypto error, which
        // closes the screen on confirm.
        if (openStatus.equals("SUSPEND")) {
            status = "off";
            showStyleTips("NO_OPEN_STYLE");
        } else {
            Logger2.d("PAY_CODE_TAG", "服务器有响应，返回非成功errCode==" + errorInfo.getCode());
            showPwdCryptoError();
        }
        AnalyticsReporter.reportStatusDetail(this, statusRequestTime, status, finishTime, resultMsg);
    }

    /**
     * 轮询授权返回
     *
     * @param resp
     */
    private void handleAuthResult(SPPayCodeAuthResp resp) {
        long finishTime = System.currentTimeMillis();
        String status = "";
        String resultMsg = "";
        String paymentStatusDesc = "";

        // An unsuccessful poll reply changes nothing and is reported with empty status and
        // message.
        if (resp.isSuccessful()) {
            // Pending: QR refresh stops, but this status is not added to history, so later replies
            // for the same trade number can still reach the final-state branches below.
            if (SPNewResponseCode.PAY_ING.getCode().equals(resp.getResultObject().getPaymentStatus())) { //支付中
                status = SPNewResponseCode.PAY_ING.getCode();
                resultMsg = resp.getResultObject().getOutTradeNo();
                if (PayCodeHelper.isNotInHistory(this, resp.getResultObject().getOutTradeNo())) {
                    onPayPending();

                    if (qrCodeView != null) {
                        qrCodeView.stopRefresh();
                    }

                    // Only the first pending reply shows the loading dialog and arms the 60-second
                    // timeout (message 1); later ones are absorbed by the paying flag.
                    if (!isPaying()) {
                        outTradeNo = resp.getResultObject().getOutTradeNo();
                        paying = true;
                        showLoadingDialog();
                        handler.sendEmptyMessageDelayed(1, 60 * 1000);
                    }
                }
            } else if (SPNewResponseCode.PAY_SUCCESS.getCode().equals(resp.getResultObject().getPaymentStatus())) {//支付成功
                status = SPNewResponseCode.PAY_SUCCESS.getCode();
                resultMsg = resp.getResultObject().getOutTradeNo();
                // Each final state is acted on only when addHistoryItem returns true for the trade
                // number; it then resets paying state, which also stops polling.
                if (PayCodeHelper.addHistoryItem(this, resp.getResultObject().getOutTradeNo())) {
                    onPayPending();

                    resetPayState();
                    Intent intent = new Intent(this, SPPayResultActivity.class);
                    // The result page gets the cashier type, merchant name, amount and trade
                    // number as extras.
                    intent.putExtra("PAYMENTCODE", SPCashierType.PAYMENTCODE.getType());
                    intent.putExtra("MERCHANT_NAME", resp.getResultObject().getMerchantName());
                    intent.putExtra("PAY_AMOUNT", resp.getResultObject().getTotalFee()); //订单金额
                    intent.putExtra("MERCHANT", resp.getResultObject().getOutTradeNo());
                    startActivity(intent);
                }
            } else if (SPNewResponseCode.USER_PAYING.getCode().equals(resp.getResultObject().getPaymentStatus())) { //需要密码输入，跳转密码输入页
                status = SPNewResponseCode.USER_PAYING.getCode();
                resultMsg = resp.getResultObject().getOutTradeNo();
                if (PayCodeHelper.addHistoryItem(this, resp.getResultObject().getOutTradeNo())) {
                    onPayPending();

                    resetPayState();
                    Intent intent = new Intent(this, SPPassWordActivity.class);
                    intent.putExtra("PAYMENTCODE", SPCashierType.PAYMENTCODE.getType());
                    // The whole poll result object is passed on so the password page has the order
                    // details.
                    intent.putExtra("AUTH_PAY_CODE", resp.getResultObject());
                    intent.putExtra("MERCHANT_NAME", resp.getResultObject().getMerchantName()); // for the result page
                    intent.putExtra("PAY_AMOUNT", resp.getResultObject().getTotalFee());
                    intent.putExtra("MERCHANT", resp.getResultObject().getOutTradeNo());
                    startActivity(intent);
                }
            } else if (SPNewResponseCode.PAY_FAIL.getCode().equals(resp.getResultObject().getPaymentStatus())) { //失败
                status = SPNewResponseCode.PAY_FAIL.getCode();
                paymentStatusDesc = resp.getResultObject().getPaymentStatusDesc();
                resultMsg = resp.getResultObject().getOutTradeNo();
                if (PayCodeHelper.addHistoryItem(this, resp.getResultObject().getOutTradeNo())) {
                    onPayPending();

                    resetPayState();
                    // The failure description is shown through a 500 ms delayed dialog after the
                    // loading dialog has been cleared.
                    AnalyticsReporter.reportErrorDetail(this, System.currentTimeMillis(), resp.getResultObject().getPaymentStatusDesc(), resp.getResultObject().getOutTradeNo(), "fail");
                    showMessageDelayed(resp.getResultObject().getPaymentStatusDesc());
                }
            } else if (SPNewResponseCode.CLOSED.getCode().equals(resp.getResultObject().getPaymentStatus())) { //已关闭
                if (PayCodeHelper.addHistoryItem(this, resp.getResultObject().getOutTradeNo())) {
                    onPayPending();

                    resetPayState();
                    showMessageDelayed(resp.getResultObject().getPaymentStatusDesc());
                }
            } else if (SPNewResponseCode.PAY_INIT.getCode().equals(resp.getResultObject().getPaymentStatus())) { //新订单未处理
                status = SPNewResponseCode.PAY_INIT.getCode();
                resultMsg = resp.getResultObject().getOutTradeNo();
            }
        }

        AnalyticsReporter.reportStatusDetailError(this, authRequestTime, status, finishTime, resultMsg, paymentStatusDesc);
    }

    private void onPayPending() {
    }

    /**
     * 重置支付状态，停止轮询授权码
     */
    private void resetPayState() {
        // The timeout message is only armed while paying, so it is removed only in that case.
        if (isPaying()) {
            handler.removeMessages(1);
        }
        paying = false;
        // Clears the loading dialog shown for the pending state.
        clearDialogs();

        stopTimer();
        if (qrCodeView != null) {
            qrCodeView.stopRefresh();
        }
    }

    /**
     * 二维码初始化信息 paymentTool cztInfo
     *
     * @param cztInfo
     */

    private void handleQueryInfo(SPHomeCztInfoResp cztInfo) {
        String cardNum = "";
        if (cztInfo.isSuccessful()) {
            //证件号不为空时，根据是否设置数字密码记录密码状态
            if (!TextUtils.isEmpty(cztInfo.resultObject.certNo)) {
                // "Y" gives 3, "N" gives 2 and any other value gives 4.
                if ("Y".equals(cztInfo.resultObject.isSetDigitPwd)) {
                    passwordState = 3;
                } else if ("N".equals(cztInfo.resultObject.isSetDigitPwd)) {
                    passwordState = 2;
                } else {
                    passwordState = 4;
                }
            }

            // 取出支付工具，选择默认支付卡
            if (cztInfo.resultObject.paymentTool != null) {
                // The card count is reported as a string, for example three cards give "3"; with
                // no payment tool it is reported as an empty string.
                payCards = (ArrayList) cztInfo.resultObject.paymentTool.getItems();
                cardNum = payCards.size() + "";
                currentCard = PayCodeHelper.selectDefaultCard(payCards, cztInfo);
                // The chosen card and the list are stored so the getters below can fall back to
                // them later.
                PayCodeStorage.saveCurrentCard(this, this.currentCard);
                PayCodeStorage.savePayCards(this, this.payCards);
            }
            // This local variable reads the stored status and shadows the field of the same name.
            String openStatus = PayCodeStorage.getOpenStatus(this);
            Logger2.d("PAY_CODE_TAG", "openStatus==" + openStatus);
            PayCodeHelper.handleOpenStatus(this, openStatus, cztInfo, passwordState);

            AnalyticsReporter.reportStatusCount(this, "success", cardNum);
        }
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        // Clicks are matched by view identity; the last three views exist only after the popup has
        // been built and initView has run.
        if (v == moreButton) {
            showPopup();
        } else if (v == instructionsView) {
            AnalyticsReporter.reportEmptyEventU(this);
            BrowserLauncher.openBrowser(this, "https://ebinfo.wallet.example/protocol/user.html");
            dismissPopup();
        } else if (v == suspendView) {
            showSuspendDialog();
        } else if (v == cancelView) {
            dismissPopup();
        }
    }

    /**
     * showSuspendDialog
     */
    private void showSuspendDialog() {
        // The network state at the moment of the click is reported before the confirm dialog
        // opens.
        String netStatus = NetworkUtil.isNetworkAvailable() ? "goodNet" : "noNet"; // 是否有网络
        AnalyticsReporter.reportNetworkTime(this, System.currentTimeMillis(), netStatus);

        dismissPopup();
        showDialog(null, ResourceUtils.getString(R.string.wifipay_payment_qrcode_suspend_title), ResourceUtils.getString(R.string.wifipay_payment_qrcode_suspend), new ConfirmListener() {
            @Override
            public void onConfirm() {
                // Polling and refresh stop first, and stored codes are cleared, so no old code
                // stays valid on screen.
                stopTimer();
                if (qrCodeView != null) {
                    qrCodeView.stopRefresh();
                }
                openStatus = "SUSPEND";
                PayCodeStorage.saveBatchPayCodes(SPPaymentCodeActivity.this, null);
                statusRequestTime = System.currentTimeMillis();
                // The status request is sent with the field already set to "SUSPEND", which is
                // what lets both status handlers treat the reply as a suspend.
                PayCodeRequests.queryCodeStatus("", "SUSPEND", SPPaymentCodeActivity.this);
                // The suspended status is saved and the not-opened view shown right away, without
                // waiting for the server reply.
                PayCodeStorage.saveOpenStatus(SPPaymentCodeActivity.this, "SUSPEND");
                showStyleTips("NO_OPEN_STYLE");
            }
        }, ResourceUtils.getString(R.string.wifipay_common_cancel), new CancelListener() {
            @Override
            public void onCancel() {
                AnalyticsReporter.reportEmptyEventT(SPPaymentCodeActivity.this);
            }
        });
    }

    /**
     * 更多popup窗口
     */
    private void showPopup() {
        // A new popup is built only when none is showing, so repeated taps do not stack windows.
        if (popupWindow == null || !popupWindow.isShowing()) {
            AnalyticsReporter.reportEmptyEventV(this);
            // The layout is inflated here only to measure its height; the builder inflates its own
            // copy from the same resource and passes that copy to initView.
            View contentView = LayoutInflater.from(this).inflate(R.layout.wifipay_payment_code_popup, null);
            PopupUtils.measureView(contentView);
            popupWindow = new CustomPopupWindow.Builder(this).setViewLayoutRes(R.layout.wifipay_payment_code_popup).setSize(FrameLayout.LayoutParams.MATCH_PARENT, contentView.getMeasuredHeight()).setAlpha(0.5f).setAnimationStyle(R.style.wifipay_popup_animup).setViewInitializer(this).create();
            popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void initView(View contentView, int layoutResId) {
        // Called by the popup builder with the view it inflated; the click targets are rebound on
        // every build.
        instructionsView = (TextView) contentView.findViewById(R.id.wifipay_payment_code_instructions);
        suspendView = (TextView) contentView.findViewById(R.id.wifipay_payment_code_suspend);
        cancelView = (TextView) contentView.findViewById(R.id.wifipay_payment_code_cancel);
        instructionsView.setOnClickListener(this);
        suspendView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 carries the chosen card under the "card_current" extra.
        if (resultCode == 2 && data.getExtras() != null) { //选择支付方式返回
            showSelectedCard((SPPayCard) data.getExtras().getSerializable("card_current"));
        }
    }

    /**
     * 显示选中的支付方式
     *
     * @param payCard
     */
    private void showSelectedCard(SPPayCard payCard) {
        // A null card is ignored; otherwise it is passed to the existing QR view.
        if (payCard != null) {
            Logger2.d("PAY_CODE_TAG", "选择支付方式" + payCard.desc);
            Logger2.d("PAY_CODE_TAG", "选择支付方式paymentType" + payCard.paymentType);
            Logger2.d("PAY_CODE_TAG", "选择支付方式agreementNo" + payCard.agreementNo);
            qrCodeView.setPayCard(payCard, true);
        }
    }

    /**
     * 付款码未开通、暂停、异常提示界面
     */
    public void showStyleTips(String style) {
        // The tips view is created once and reused, and any running QR refresh is stopped before
        // it replaces the container content.
        if (tipsView == null) {
            tipsView = new SPQRCodeTipsView(this);
        }
        if (qrCodeView != null) {
            qrCodeView.stopRefresh();
        }
        tipsView.setShowStyle(style);
        pageName = tipsView.getPageName();
        // Only one view is shown at a time because the container is cleared before each add.
        containerLayout.removeAllViews();
        containerLayout.addView(tipsView);
        if (!pageNameReported) {
            AnalyticsReporter.reportInTime(this, createTime, pageName);
            pageNameReported = true;
        }
    }

    public void showCodeView() {
        if (qrCodeView == null) {
            // The QR view is created once, using the balance from cztInfo, which must already be
            // set.
            qrCodeView = new SPQRCodeView(this, cztInfo.resultObject.availableBalance);
        }
        // Refresh is stopped before loading the stored batch so it restarts from fresh codes.
        qrCodeView.stopRefresh();
        qrCodeView.loadCodes(PayCodeStorage.getBatchPayCodes(this));
        pageName = qrCodeView.getPageName();
        containerLayout.removeAllViews();
        containerLayout.addView(qrCodeView);
        if (!pageNameReported) {
            AnalyticsReporter.reportInTime(this, createTime, pageName);
            pageNameReported = true;
        }
    }

    /**
     * Runs on the main thread; message 1 is the payment timeout and message 2 shows a delayed text
     * dialog.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // On timeout the pending trade number is written to history and the paying flag is
                // cleared, so no further loading or timeout is armed for it.
                PayCodeHelper.addHistoryItem(SPPaymentCodeActivity.this, outTradeNo);
                paying = false;
                clearDialogs();
                showMessageDelayed(getResources().getString(R.string.wifipay_payment_code_out_time));
            } else if (msg.what == 2) {
                showCancelableDialog(null, msg.obj.toString(), getResources().getString(R.string.wifipay_btn_confirm), new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming the message reloads stored codes, redrawing the QR code after
                        // a final state stopped refresh.
                        qrCodeView.loadCodes(PayCodeStorage.getBatchPayCodes(SPPaymentCodeActivity.this));
                    }
                }, null, null, false);
            }
            return true;
        }
    });

    private class AuthPollTask extends TimerTask {
        @Override
        public void run() {
            // The timer thread only hands the poll to the thread pool, so network work does not
            // run on the timer's own thread.
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Polls only while the QR view shows a code and a network is present; the
                    // reply comes back through handle with the auth tag.
                    if (!TextUtils.isEmpty(qrCodeView.getCodeStr()) && NetworkUtil.isNetworkAvailable()) {
                        authRequestTime = System.currentTimeMillis();
                        PayCodeRequests.queryCodeAuth(qrCodeView.getCodeStr(), SPPaymentCodeActivity.this);
                    }
                }
            });
        }
    }

    public void stopCodeRefresh() {
        stopTimer();
        if (qrCodeView != null) {
            qrCodeView.stopRefresh();
        }
    }

    /**
     * Both branches end with a new timer whose first poll runs after 3 seconds and then every 3
     * seconds.
     */
    public void restartTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            refreshTask.cancel();
            refreshTask = null;
            initTimer();
            timer.schedule(refreshTask, 3 * 1000, 3 * 1000);
        } else {
            initTimer();
            timer.schedule(refreshTask, 3 * 1000, 3 * 1000);
        }
    }

    /**
     * Safe to call repeatedly: each part is cancelled only if present and then set to null.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void showPwdCryptoError() {
        showSimpleDialog(getResources().getString(R.string.wifipay_pwd_crypto_error), getResources().getString(R.string.wifipay_btn_confirm), new ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
    }

    /**
     * Message 2 is delayed by 500 ms, which gives clearDialogs time to finish before the new
     * dialog appears.
     */
    private void showMessageDelayed(String message) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.obj = message;
        handler.sendMessageDelayed(msg, 500);
    }

    public ImageView getMoreButton() {
        return moreButton;
    }

    public String getUserIds() {
        return userIds;
    }

    /**
     * Falls back to the stored card when no info reply has set one in this session.
     */
    public SPPayCard getCurrentCard() {
        if (currentCard == null) {
            currentCard = PayCodeStorage.getCurrentCard(this);
        }
        return currentCard;
    }

    public ArrayList<SPPayCard> getPayCards() {
        // An empty or null list is replaced with the stored list, which may itself be empty.
        if (payCards == null || payCards.size() <= 0) {
            payCards = (ArrayList) PayCodeStorage.getPayCards(this);
        }
        return payCards;
    }

    private boolean isPaying() {
        return paying;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the last shown page with the exit time.
        AnalyticsReporter.reportOutTime(this, System.currentTimeMillis(), pageName);
        Logger2.d("PAY_CODE_TAG", "onDestroy");
        // Pending delayed messages are removed so no dialog is posted after destroy; the timeout
        // is removed only when a QR view exists.
        handler.removeMessages(2);
        stopTimer();
        if (qrCodeView != null) {
            qrCodeView.recycleBitmaps();
            handler.removeMessages(1);
            qrCodeView.stopRefresh();
        }
    }

    @Override
    protected void onResume() {
        // Reloads stored codes only on the first resume after the app was in the background;
        // resumes while the app stays in the foreground skip this.
        if (!wokenFromBackground) {
            wokenFromBackground = true;
            if (qrCodeView != null) {
                qrCodeView.loadCodes(PayCodeStorage.getBatchPayCodes(SPPaymentCodeActivity.this));
            }
            Logger2.d("PAY_CODE_TAG", "程序从后台唤醒");
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Leaving this screen for another screen of the app keeps polling; only a move of the
        // whole app out of the foreground stops it.
        if (!isAppInForeground()) {
            wokenFromBackground = false;
            stopCodeRefresh();
            Logger2.d("PAY_CODE_TAG", "程序进入后台");
        }
        super.onStop();
    }

    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        // A null process list counts as not in the foreground; otherwise the app's own process
        // must report foreground importance.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
