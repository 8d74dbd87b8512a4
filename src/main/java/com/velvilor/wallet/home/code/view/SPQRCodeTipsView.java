/*
 * Tip panel for the payment-code screen that asks the server for account info as soon as it is
 * built and, from the reply, leads the user to bind a card, verify a digit password or set one. It
 * is built inside an SPPaymentCodeActivity and drives it directly, asking it for a pay code,
 * dialogs and the more button. setShowStyle picks one of three icon, text and button sets by style
 * string. The action button later hands that style, the stored reply and a password-state number
 * to PayCodeHelper. As a CodeHandler, it gets the QUERY_INFO reply through handle and the query's
 * failure through canHandle.
 */
package com.velvilor.wallet.home.code.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.util.NetworkUtil;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.widget.AlertDialog2.NegativeListener;
import com.velvilor.wallet.framework.widget.AlertDialog2.PositiveListener;
import com.velvilor.wallet.home.code.activity.SPPaymentCodeActivity;
import com.velvilor.wallet.home.code.handler.CodeHandler;
import com.velvilor.wallet.home.code.service.PayCodeHelper;
import com.velvilor.wallet.home.code.service.PayCodeRequests;

public class SPQRCodeTipsView extends LinearLayout implements View.OnClickListener, CodeHandler {

    private ImageView iconView;
    private TextView titleView;
    private TextView detailsView;
    private Button actionButton;


    private SPPaymentCodeActivity paymentActivity;
    private Context context;
    private String styleType;
    private String pageName;

    private SPHomeCztInfoResp cztInfo;
    /**
     * Set by handleCztInfo: 3 when a digit password exists, 2 when none is set, 4 for any other
     * flag value; it stays 0 until a successful reply arrives.
     */
    private int passwordState;

    /**
     * Start timestamp passed to both register analytics reports; this class never assigns it, so
     * it holds whatever a caller writes, or 0.
     */
    public long startTime;

    public SPQRCodeTipsView(Context context) {
        super(context);
        init();
    }

    public void init() {
        initViews();
        initData();
        initListeners();
    }

    public void initViews() {
        // The cast requires the view's context to be an SPPaymentCodeActivity; any other context
        // throws ClassCastException here.
        paymentActivity = (SPPaymentCodeActivity) getContext();
        context = getContext();
        LayoutInflater.from(context).inflate(R.layout.wifipay_view_qrcode_tips, this);
        iconView = (ImageView) findViewById(R.id.wifipay_qrcode_tips_icon);
        titleView = (TextView) findViewById(R.id.wifipay_qrcode_tips_title);
        detailsView = (TextView) findViewById(R.id.wifipay_qrcode_tips_details);
        actionButton = (Button) findViewById(R.id.wifipay_qrcode_tips_btn);
    }

    public void initData() {
        // The reply or error comes back to this view's handle or canHandle under the QUERY_INFO
        // token.
        PayCodeRequests.queryCztInfo(false, this);
    }

    public void initListeners() {
        detailsView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        AutoTrackHelper.trackViewClick(view);
        if (view == detailsView) {
            BrowserLauncher.openUrl(paymentActivity, "https://info.example/protocol/user.html");

        } else if (view == actionButton) {
            handleActionClick();
        }
    }

    /**
     * An unknown style string is still stored but changes no widgets, and pageName keeps its
     * previous value.
     */
    public void setShowStyle(String styleType) {
        this.styleType = styleType;
        if ("CODE_STYLE_NETWORK_NONE".equals(styleType)) { // no_open-networkError status
            pageName = "refresh";//网络错误重新加载
            iconView.setImageResource(R.drawable.wifipay_payment_mark);
            titleView.setText(getResources().getString(R.string.wifipay_payment_qrcode_network_none));
            actionButton.setText(getResources().getString(R.string.wifipay_payment_qrcode_refresh));
            detailsView.setVisibility(View.GONE);
            paymentActivity.getMoreButton().setVisibility(View.VISIBLE);
        } else if ("OPEN_STYLE".equals(styleType)) { // open
            // Only the open style asks the activity for a pay code, and it does so before the
            // widgets change.
            paymentActivity.requestPayCode();
            pageName = "ikown";//已阅读
            iconView.setImageResource(R.drawable.wifipay_barcode_tips_icon);
            titleView.setText(getResources().getString(R.string.wifipay_payment_qrcode_first_tips));
            actionButton.setText(getResources().getString(R.string.wifipay_payment_barcode_tips_know));
            detailsView.setVisibility(View.VISIBLE);
            paymentActivity.getMoreButton().setVisibility(View.VISIBLE);
        } else if ("NO_OPEN_STYLE".equals(styleType)) { // no_open
            pageName = "turnOn";//马上开通
            iconView.setImageResource(R.drawable.wifipay_payment_mark);
            titleView.setText(getResources().getString(R.string.wifipay_payment_qrcode_open_status));
            actionButton.setText(getResources().getString(R.string.wifipay_payment_qrcode_tips));
            detailsView.setVisibility(View.GONE);
            // The more button is hidden only in the not-opened style.
            paymentActivity.getMoreButton().setVisibility(View.GONE);
        }
    }

    @Override
    public void handle(Object source, Object token) {
        if ("QUERY_INFO".equals(token)) {
            handleCztInfo((SPHomeCztInfoResp) source);
        }
    }

    @Override
    public boolean canHandle(ErrorInfo error, Object token) {
        // Any error on the info query is shown as a confirm message and reported with action
        // "other"; true marks it handled, and other tokens return false as not handled.
        if ("QUERY_INFO".equals(token)) {
            paymentActivity.showNoSpaceConfirm(getResources().getString(R.string.wifipay_pwd_crypto_error));
            AnalyticsReporter.reportRegisterNextPage(context, startTime, "", "other");
            return true;
        }
        return false;
    }

    /**
     * Stores the reply for later button clicks. Every successful branch reports module "register":
     * an empty certNo opens the bind-card dialog, "Y" opens password verification, "N" opens the
     * set-password dialog, and any other flag only records state 4.
     */
    private void handleCztInfo(SPHomeCztInfoResp cztInfo) {
        this.cztInfo = cztInfo;
        String actionName = "";
        String moduleId = "";
        if (cztInfo.isSuccessful()) {
            if (TextUtils.isEmpty(cztInfo.resultObject.certNo)) {
                actionName = "anonymous";
                moduleId = "register";
                showBindCardDialog();
            } else if ("Y".equals(cztInfo.resultObject.isSetDigitPwd)) {
                actionName = "password";
                moduleId = "register";
                passwordState = 3;
                PayCodeHelper.openVerifyPassword(context);
            } else if ("N".equals(cztInfo.resultObject.isSetDigitPwd)) {
                moduleId = "register";
                passwordState = 2;
                PayCodeHelper.showSetPasswordDialog(context);
            } else {
                moduleId = "register";
                passwordState = 4;
            }
        }
        // One report per reply. For example, a reply with a certNo and flag "N" reports module
        // register with an empty action, and a failed reply reports both empty.
        AnalyticsReporter.reportRegisterNextPage(context, startTime, moduleId, actionName);
    }

    private void handleActionClick() {
        // Online, the saved reply and password state go along with the style. These are still null
        // and 0 if the info query has not answered yet.
        boolean isConnected = NetworkUtil.isNetworkConnected();
        if (isConnected) {
            PayCodeHelper.handleStyleResult(context, this, styleType, cztInfo, passwordState);
        } else {
            PayCodeHelper.handleCodeStyle(context, this, styleType);
        }
    }

    /**
     * 绑卡/新建联名账户
     */
    public void showBindCardDialog() {
        // The negative listener goes with the add-card text and starts card binding; the positive
        // listener goes with the cancel text and only reports the cancel.
        paymentActivity.showCancelableDialog("", getResources().getString(R.string.wifipay_payment_qrcode_open_title),
                getResources().getString(R.string.wifipay_add_new_card), new NegativeListener() {
                    @Override
                    public void onNegative() {
                        AnalyticsReporter.reportStatusOnly(paymentActivity, "bindCard");
                        PayCodeHelper.bindCard(paymentActivity);
                    }
                }, getResources().getString(R.string.wifipay_cancel), new PositiveListener() {
                    @Override
                    public void onPositive() {
                        AnalyticsReporter.reportStatusOnly(paymentActivity, "cancel");
                    }
                }, true);
    }

    /**
     * Null until setShowStyle receives one of the three known styles.
     */
    public String getPageName() {
        return pageName;
    }

    public String getStyleType() {
        return styleType;
    }
}
