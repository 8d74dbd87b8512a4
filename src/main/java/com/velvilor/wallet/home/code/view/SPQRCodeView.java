/*
 * Shows the current payment code as a QR image and a CODE_128 barcode, taken from a locally stored
 * batch of codes, and moves to the next code every minute. A batch reply (BATCH_CODE) is saved and
 * passed to loadCodes, which picks the next code for the selected card and renders both bitmaps on
 * a pool thread. It then posts mRunnable to the main thread, which sets the images, restarts the
 * minute timer and reports the shown code (SHOW_CODE). A non-VALID status, or an empty store when
 * the timer fires, clears the store and requests a new batch. Failures and a null card stop the
 * timers and switch the activity to its network-error tip.
 */
package com.velvilor.wallet.home.code.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.NetworkUtil;
import com.velvilor.core.util.ScreenUtils;
import com.velvilor.imageloader.ImageLoader;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.widget.AlertDialog2.NegativeListener;
import com.velvilor.wallet.home.code.activity.SPPaymentCodeActivity;
import com.velvilor.wallet.home.code.bean.SPNewResponseCode;
import com.velvilor.wallet.home.code.handler.CodeHandler;
import com.velvilor.wallet.home.code.response.SPBatchPayCodeResp;
import com.velvilor.wallet.home.code.response.SPPayCodeShowResp;
import com.velvilor.wallet.home.code.service.PayCodeHelper;
import com.velvilor.wallet.home.code.service.PayCodeRequests;
import com.velvilor.wallet.home.code.source.QrCodeGenerator;
import com.velvilor.wallet.home.code.source.SPBarcodeFormat;
import com.velvilor.wallet.home.code.storage.PayCodeStore;

import java.util.Timer;
import java.util.TimerTask;

public class SPQRCodeView extends LinearLayout implements View.OnClickListener, CodeHandler {

    /**
     * 60,000 ms, used as both the first delay and the period of the refresh timer.
     */
    private static final int ONE_MINUTE = 1000 * 60;
    private SPPaymentCodeActivity paymentActivity;
    private Context context;
    private SPBatchPayCodeResp batchResp;
    private String scene;
    private SPPayCard payCard;
    private String codeStr;
    /**
     * Both bitmaps are rendered off the main thread in showCodeImages and reach the views only in
     * mRunnable.
     */
    private Bitmap barBitmap;
    private Bitmap qrBitmap;
    /**
     * Screen width in pixels, read once in initData and used as the barcode width.
     */
    private int barWidth;
    /**
     * Created together by startRefreshTimer and cancelled together by stopRefresh; a TimerTask
     * cannot be scheduled twice, so each restart builds a fresh pair.
     */
    private CodeRefreshTask refreshTask;
    private Timer refreshTimer;

    private ImageView barCodeView;
    private ImageView qrCodeView;
    private ImageView methodIconView;
    private TextView methodNameView;
    private TextView methodContentView;
    private RelativeLayout methodLayout;

    /**
     * Taken around each SHOW_CODE request and its reply; both go into the timed detail report.
     */
    private long codeRequestTime;
    private long codeResponseTime;

    private String pageName;

    private Handler handler = new Handler();

    private final String payVersion = "1";

    public SPQRCodeView(Context context, String scene) {
        super(context);
        this.scene = scene;
        init();
    }


    public void init() {
        initViews();
        initData();
        initListeners();
    }

    public void initViews() {
        pageName = "paycodePage";
        // The cast requires the view's context to be an SPPaymentCodeActivity.
        paymentActivity = (SPPaymentCodeActivity) getContext();
        context = getContext();
        LayoutInflater.from(context).inflate(R.layout.wifipay_view_qrcode, this);
        barCodeView = (ImageView) findViewById(R.id.wifipay_payment_bar_code);
        qrCodeView = (ImageView) findViewById(R.id.wifipay_payment_qrcode);
        methodIconView = (ImageView) findViewById(R.id.wifipay_payment_method_icon);
        methodLayout = (RelativeLayout) findViewById(R.id.wifipay_payment_method_rl);
        methodNameView = (TextView) findViewById(R.id.wifipay_payment_method_name);
        methodContentView = (TextView) findViewById(R.id.wifipay_payment_method_content);
    }

    public void initData() {

        // barWidth must be set before any rendering. The first setPayCard call with show=false
        // only fills the method row and loads no codes, and the timer pair is created here but
        // scheduled only once codes are displayed.
        barWidth = ScreenUtils.getScreenWidth();
        SPPayCard card = paymentActivity.getCurrentCard();
        setPayCard(card, false);
        startRefreshTimer();
        paymentActivity.restartTimer();
    }

    /**
     * Creates the pair but does not schedule it; callers must schedule refreshTask themselves.
     */
    private void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTask = new CodeRefreshTask();
    }

    public void initListeners() {
        barCodeView.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);
        methodLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        AutoTrackHelper.trackViewClick(view);
        if (view == qrCodeView) {
            AnalyticsReporter.reportEmptyEventX(paymentActivity);
            PayCodeHelper.openQrCode(context, codeStr);
        } else if (view == barCodeView) {
            AnalyticsReporter.reportEmptyEventY(paymentActivity);
            PayCodeHelper.openBarCode(context, codeStr);
        } else if (view == methodLayout) {
            PayCodeHelper.openSelectCard(context, paymentActivity.getPayCards(), payCard, scene);
        }
    }

    @Override
    public void handle(Object source, Object token) {
        // BATCH_CODE carries a new batch of codes, and SHOW_CODE carries the server's status for
        // the code just displayed.
        if ("BATCH_CODE".equals(token)) {
            handleBatchResp((SPBatchPayCodeResp) source);
        } else if ("SHOW_CODE".equals(token)) {
            handleShowResp((SPPayCodeShowResp) source);
        }
    }

    @Override
    public boolean canHandle(ErrorInfo error, Object token) {
        if ("BATCH_CODE".equals(token)) {
            handleBatchError(error, token);
        } else if ("SHOW_CODE".equals(token)) {
            handleShowError(error);
        } else {
            return false;
        }
        return true;
    }

    private void handleBatchResp(SPBatchPayCodeResp resp) {
        if (resp.isSuccessful()) {
            // A successful reply with no codes is treated as losing every code. An unsuccessful
            // reply does nothing here.
            if (resp.getPayCodes() != null && resp.getPayCodes().size() > 0) {
                PayCodeHelper.saveBatchPayCodes(getContext(), resp);
                loadCodes(resp);
            } else {
                //没有有效的付款码，显示码彻底失效
                paymentActivity.showStyleTips("CODE_STYLE_NETWORK_NONE");
            }
        }
    }

    /**
     * 号段失效或用户未登陆
     */
    private void handleBatchError(final ErrorInfo error, Object token) {
        if ("BATCH_CODE".equals(token)) {
            // On an expired login, both timers stop and the error tip shows; after 500 ms a dialog
            // with the server's message and a login button follows.
            if (SPNewResponseCode.LOGIN_EXPIRED.getCode().equals(error.getCode())) {
                paymentActivity.stopTimer();
                stopRefresh();
                paymentActivity.showStyleTips("CODE_STYLE_NETWORK_NONE");
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        paymentActivity.showCancelableDialog(null, error.getMessage(), "去登录", new NegativeListener() {
                            @Override
                            public void onNegative() {

                            }
                        }, null, null, false);
                    }
                }, 500);
            } else {
                // Any other batch error ends the same way, but without the dialog.
                paymentActivity.stopTimer();
                stopRefresh();
                //显示网络错误页面
                paymentActivity.showStyleTips("CODE_STYLE_NETWORK_NONE");
            }
        }
    }

    private void handleShowResp(SPPayCodeShowResp resp) {
        codeResponseTime = System.currentTimeMillis();
        String resultStatus = "";
        if (resp.isSuccessful()) {
            // Any status other than VALID, including null, discards the whole stored batch and
            // fetches a new one.
            if (!"VALID".equals(resp.getPayCodeStatus())) {
                resetAndRequest();
            }
            // Only a successful reply supplies a result message; otherwise the timed report gets
            // an empty status.
            resultStatus = resp.resultMessage;
        }
        AnalyticsReporter.reportDetailTimedAlt(paymentActivity, codeRequestTime, resultStatus, codeResponseTime);
    }

    private void handleShowError(final ErrorInfo error) {
        codeResponseTime = System.currentTimeMillis();
        String resultStatus = "";
        // Same expired-login handling as for batch errors, but the message is also recorded for
        // the timed report.
        if (SPNewResponseCode.LOGIN_EXPIRED.getCode().equals(error.getCode())) {
            resultStatus = error.getMessage();
            paymentActivity.stopTimer();
            stopRefresh();
            paymentActivity.showStyleTips("CODE_STYLE_NETWORK_NONE");
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    paymentActivity.showCancelableDialog(null, error.getMessage(), "去登录", new NegativeListener() {
                        @Override
                        public void onNegative() {

                        }
                    }, null, null, false);
                }
            }, 500);
        } else {
            resultStatus = error.getMessage();
        }
        AnalyticsReporter.reportDetailTimedAlt(paymentActivity, codeRequestTime, resultStatus, codeResponseTime);
    }

    public void loadCodes(final SPBatchPayCodeResp batchResp) {
        // Kept for mRunnable, which reads its batch number when reporting the displayed code.
        this.batchResp = batchResp;
        // Choosing a code and rendering run on a pool thread; the images reach the views only
        // through handler.post in showCodeImages.
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                synchronized (SPQRCodeView.this) {
                    //初始化之前看看是不是显示码全部失效
                    if (batchResp != null) {
                        // An empty result means the batch has no usable code left for this card,
                        // so the error tip shows and the activity is asked for a new batch.
                        codeStr = PayCodeHelper.nextPayCode(context, batchResp, payCard);
                        if (!TextUtils.isEmpty(codeStr)) {
                            showCodeImages();
                        } else {
                            Logger2.log("PAY_CODE_TAG", "没有有效码，去拉取codeStr=====" + codeStr);
                            paymentActivity.showStyleTips("CODE_STYLE_NETWORK_NONE");
                            paymentActivity.requestPayCode();
                        }
                    } else {
                        // A null batch, for example from an empty store, stops both timers and
                        // hands off to the network-none handling.
                        paymentActivity.stopTimer();
                        stopRefresh();
                        //显示网络错误页面
                        PayCodeHelper.handleNetworkNone(context);
                    }
                }
            }
        });
    }


    private void showCodeImages() {
        Logger2.log("PAY_CODE_TAG", "取的付款码codeStr=====");
        /** 显示的是最后一张付款码，自动获取下一批付款码  **/
        if (PayCodeStore.load(context).getPayCodes() != null && PayCodeStore.load(context).getPayCodes().size() <= 0) {
            Logger2.log("PAY_CODE_TAG", "展示最后一张付款码，去拉取codeStr=====");
            PayCodeRequests.queryBatchPayCodes(paymentActivity, paymentActivity.getUserIds(), paymentActivity);
        }
        // The QR side is 138 dp and the barcode is screen width by 95 dp, both converted to
        // pixels.
        qrBitmap = QrCodeGenerator.createQrBitmap(codeStr, ScreenUtils.dp2px(138.0F));
        barBitmap = QrCodeGenerator.createBarBitmap(codeStr, SPBarcodeFormat.CODE_128, barWidth, ScreenUtils.dp2px(95.0F), null, false);
        // handler was created with the view, so the posted runnable runs on that thread, not the
        // pool thread.
        handler.post(mRunnable);
    }

    private void resetAndRequest() {
        // Clearing the store drops every remaining code of the old batch, not only the rejected
        // one.
        PayCodeStore.save(context, (SPBatchPayCodeResp) null);
        stopRefresh();
        paymentActivity.stopTimer();
        boolean isConnected = NetworkUtil.isNetworkConnected();
        if (isConnected) {
            // The new batch is requested with this view as handler.
            PayCodeRequests.queryBatchPayCodes(paymentActivity, paymentActivity.getUserIds(), this);
        } else {
            paymentActivity.showStyleTips("CODE_STYLE_NETWORK_NONE");
        }
    }

    /**
     * Either branch ends with a new timer that first fires one minute from now and then every
     * minute, so each newly shown code gets a full minute.
     */
    public void restartRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
            refreshTask.cancel();
            refreshTask = null;
            startRefreshTimer();
            refreshTimer.schedule(refreshTask, ONE_MINUTE, ONE_MINUTE);
        } else {
            startRefreshTimer();
            refreshTimer.schedule(refreshTask, ONE_MINUTE, ONE_MINUTE);
        }
    }

    public void stopRefresh() {
        // Also removes a pending image post, so stopping between rendering and display keeps the
        // old images.
        handler.removeCallbacks(mRunnable);
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * A null card stops everything and shows the error tip. The first card is always taken. Later
     * cards are reported, then replace the current one only when the card numbers differ, with
     * null compared as its own value: null to null keeps the old card, while null to a number, or
     * a number to null, switches.
     */
    public void setPayCard(SPPayCard card, boolean show) {
        if (card != null) {
            if (this.payCard == null) {

                this.payCard = card;
                updateCardView(card, show);
            } else {
                // Any payment type other than BALANCE is reported as CONVENIENCE.
                String payType = "CONVENIENCE";
                if ("BALANCE".equals(card.paymentType)) {
                    payType = "BALANCE";
                }
                AnalyticsReporter.reportTargetAgreement(paymentActivity, payType, card.agreementNo);
                // 如果前后支付方式是一样的就不要重新拉码
                if (this.payCard.cardNo == null && card.cardNo != null) {
                    this.payCard = card;
                    updateCardView(card, show);
                } else if (this.payCard.cardNo != null && (card.cardNo == null || !card.cardNo.equals(this.payCard.cardNo))) {
                    this.payCard = card;
                    updateCardView(card, show);
                }
            }
        } else {
            stopRefresh();
            paymentActivity.stopTimer();
            paymentActivity.showStyleTips("CODE_STYLE_NETWORK_NONE");
        }
    }

    private void updateCardView(SPPayCard card, boolean reload) {
        // Codes are reloaded from the store only when reload is true; the method row below updates
        // either way.
        if (reload) {
            SPBatchPayCodeResp batchResp = PayCodeStore.load(context);
            loadCodes(batchResp);
        }
        if ("BALANCE".equals(card.paymentType)) {
            methodIconView.setImageResource(R.drawable.wifipay_select_card_change);
            methodNameView.setText(context.getResources().getString(R.string.wifipay_home_header_content_remain));
        } else {
            String url = "";
            if (!TextUtils.isEmpty(card.bankCode)) {
                // The logo path uses the lower-cased bank code; with no bank code, an empty url is
                // passed along with the default logo placeholder.
                url = "http://info-new.example/bank_pic/" + card.bankCode.toLowerCase() + "/log/log.png";
            }
            ImageLoader.getInstance().loadWithPlaceholder(url, methodIconView, R.drawable.wifipay_banklogo_default, 0);
            methodNameView.setText(card.getName(""));
        }
    }

    public String getCodeStr() {
        return this.codeStr;
    }

    public String getPageName() {
        return pageName;
    }

    /**
     * Each bitmap is nulled after recycling, so a second call does nothing.
     */
    public void recycleBitmaps() {
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        if (barBitmap != null) {
            barBitmap.recycle();
            barBitmap = null;
        }
    }

    /**
     * 自动切换付款码
     */
    private class CodeRefreshTask extends TimerTask {
        @Override
        public void run() {
            // 如果有没有使用的，就直接显示
            if (PayCodeHelper.hasValidPayCodes(context)) {
                SPBatchPayCodeResp resp = PayCodeStore.load(context);
                loadCodes(resp);
            } else {
                resetAndRequest();
            }
        }
    }

    private Handler mHandler = new Handler();
    /**
     * Main-thread half of loadCodes. It sets both images, restarts the minute timer and the
     * activity's timer, and when online reports the shown code with the batch number and times the
     * request; offline, the code is shown but not reported.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (SPQRCodeView.this) {
                qrCodeView.setImageBitmap(qrBitmap);
                barCodeView.setImageBitmap(barBitmap);
                restartRefreshTimer();
                paymentActivity.restartTimer();
                boolean isConnected = NetworkUtil.isNetworkConnected();
                if (isConnected) {
                    Logger2.log("PAY_CODE_TAG", "此次获取的码codeStr=====");
                    codeRequestTime = System.currentTimeMillis();
                    PayCodeRequests.showPayCode(batchResp.getBatchNo(), paymentActivity.getUserIds(), codeStr, SPQRCodeView.this);
                }
            }
        }
    };
}
