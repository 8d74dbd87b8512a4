/*
 * Shows a payment confirmation page where the user can choose password-free payment, then hands
 * the order on to the password screen. onCreate starts a balance query and reads the cashier,
 * start-pay and pre-order objects from the intent. It then binds the views, fills goods, merchant,
 * amount and contract text, and asks the server whether the password-free switch starts on. Both
 * switches and the server answer all end in showSecretMode or showNormalMode, which keep isSecret
 * and the visible layout in step. Confirm forwards everything to SPPassWordActivity, while back
 * and close report a cancel result instead.
 */
package com.velvilor.wallet.pay.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.MoneyUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.request.QueryInfosRequest;
import com.velvilor.wallet.bizbase.request.SetupRequest;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.other.StringConfig;
import com.velvilor.wallet.bizbase.response.SPHomeConfigResp;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.utils.ButtonStateWatcher;
import com.velvilor.wallet.pay.activity.SPPassWordActivity;
import com.velvilor.wallet.pay.bean.SPStartPayParams;
import com.velvilor.wallet.pay.pay.util.PayResultSender;
import com.velvilor.wallet.pay.pay.respone.SPCashierRespone;

import java.util.HashMap;
import java.util.Map;

public class SPSecretFreeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Switch switchButton;
    private Switch switchButtonTop;
    private LinearLayout userView;
    private LinearLayout detailView;
    private Button confirmButton;
    private TextView promptText;
    private TextView goodsNameView;
    private TextView appNameView;
    private TextView realAmountView;
    private TextView userNameView;
    private TextView tipsView;
    /**
     * isSecret mirrors which mode is showing and is passed to the password screen. isDefault is
     * true only when the setup query returned signProtocolCheck "1", and is sent both in analytics
     * and as the isdefault extra.
     */
    private boolean isSecret, isDefault;
    private PreOrderRespone preOrder;
    private SPCashierRespone cashierResp;
    private SPStartPayParams payParams;
    /**
     * Stays null until the balance query succeeds; if the user confirms before then, no balance
     * extra is sent.
     */
    private SPHomeCztInfoResp homeCztInfo;
    private TextView contentView;
    private TextView contractTitleView;
    private View lineView;
    private RelativeLayout contractTitleLayout;
    private LinearLayout protocolLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_secret_free);
        // show title
        setTitleName(getString(R.string.wifipay_confirm_pay));
        // The balance callback only stores its response, so it can start first. fillData needs
        // both the intent objects and the bound views, so it runs after readIntentExtras and
        // initViews20.
        requestCztInfo();
        readIntentExtras();
        initViews20();
        fillData();
        // Runs last because its callback calls showSecretMode or showNormalMode, which touch views
        // that must already be bound.
        querySignSwitch();
    }

    /**
     * 初始化界面
     */
    private void initViews20() {
        switchButton = (Switch) findViewById(R.id.switch_button);
        switchButtonTop = (Switch) findViewById(R.id.switch_button_top);
        userView = (LinearLayout) findViewById(R.id.layout_user_view);
        detailView = (LinearLayout) findViewById(R.id.layout_detail_view);
        confirmButton = (Button) findViewById(R.id.wifipay_btn_confirm);
        ButtonThemer.applyButtonTheme(confirmButton);
        ButtonThemer.applyTextColor(confirmButton);
        promptText = (TextView) findViewById(R.id.wifipay_pp_prompt_text);
        goodsNameView = (TextView) findViewById(R.id.tv_goods_name);
        appNameView = (TextView) findViewById(R.id.tv_appname);
        realAmountView = (TextView) findViewById(R.id.tv_real_amount);
        userNameView = (TextView) findViewById(R.id.tv_username);
        contentView = (TextView) findViewById(R.id.tv_content);
        contractTitleView = (TextView) findViewById(R.id.tv_contractTitle);
        lineView = findViewById(R.id.line_view);
        contractTitleLayout = (RelativeLayout) findViewById(R.id.layout_contractTile);
        protocolLayout = (LinearLayout) findViewById(R.id.layout_protocol);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        // The lower switch reports to this activity's onCheckedChanged, while the top switch uses
        // its own anonymous listener below.
        switchButton.setOnCheckedChangeListener(this);
        confirmButton.setOnClickListener(this);
        promptText.setOnClickListener(this);
        new ButtonStateWatcher(confirmButton);
        /**
         * 免密开关监听
         */
        switchButtonTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton switchButton, boolean isOpen) {
                AutoTrackHelper.trackViewClick(switchButton);
                // Turning the top switch on hides the contract title row and enters secret mode.
                // Turning it off shows the row and enters normal mode.
                if (isOpen) {
                    contractTitleLayout.setVisibility(View.GONE);
                    showSecretMode();
                } else {
                    contractTitleLayout.setVisibility(View.VISIBLE);
                    showNormalMode();
                }

            }
        });
    }

    /**
     * 从Intent接收上一个Activity传递过来的数据
     */
    private void readIntentExtras() {
        // These keys must match the extras put in by the launching screen. A missing extra leaves
        // the field null; for cashierResp, fillData then returns early.
        cashierResp = (SPCashierRespone) getIntent().getSerializableExtra("secret_CASH_RESPONE");
        payParams = (SPStartPayParams) getIntent().getSerializableExtra("secret_startparms");
        preOrder = (PreOrderRespone) getIntent().getSerializableExtra("secret_prepay_RESPONE");
        AnalyticsReporter.sendEventAsync(this, "signpage_enter", null, 3);
    }

    /**
     * 填充默认数据
     */
    private void fillData() {
        // With no cashier response or result object, the views keep their layout text.
        if (cashierResp == null || cashierResp.getResultObject() == null) {
            return;
        }
        //商品名称
        goodsNameView.setText(cashierResp.getResultObject().getBody());
        //商家名称
        appNameView.setText(cashierResp.getResultObject().getAppName());
        //实付款
        realAmountView.setText(getString(R.string.wifipay_secret_amount, MoneyUtils.formatAmount(cashierResp.getResultObject().getActPaymentAmount())));
        // Without a contract object, the user name, plan description and contract title views keep
        // their layout text. Empty member names and descriptions fall back to the configured
        // wallet-user string and the secret-service resource.
        if (cashierResp.getResultObject().getWithoutPayPwdContract() != null) {
            //用户名称
            userNameView.setText(TextUtils.isEmpty(cashierResp.getResultObject().getWithoutPayPwdContract().getWithoutPayPwdMember()) ? StringConfig.getInstance().getString("wifipay_wallet_user") : cashierResp.getResultObject().getWithoutPayPwdContract().getWithoutPayPwdMember());
            //末尾title
            contentView.setText(TextUtils.isEmpty(cashierResp.getResultObject().getWithoutPayPwdContract().getPlanDescription()) ? getResources().getString(R.string.wifipay_secret_service) : cashierResp.getResultObject().getWithoutPayPwdContract().getPlanDescription());
            //协议title
            contractTitleView.setText(cashierResp.getResultObject().getWithoutPayPwdContract().getContractTitle());

        }
    }
    
    /**
     * Logs a close event and sends the cancel result before deferring to the base class, whose
     * answer decides whether back is blocked.
     */
    @Override
    public boolean isBackBlocked() {
        AnalyticsReporter.sendEventAsync(this, "signpage_close", null, 3);
        sendCancelResult();
        return super.isBackBlocked();
    }

    /**
     * Logs a back event and sends the cancel result before the base class closes the screen.
     */
    @Override
    public void onBackPressed() {
        AnalyticsReporter.sendEventAsync(this, "signpage_back", null, 3);
        sendCancelResult();
        super.onBackPressed();
    }

    /**
     * Fires for user taps and for setChecked calls made in the mode methods. For example,
     * showSecretMode checks the switch, which calls back here and runs showSecretMode again. That
     * second call finds the switch already checked, so no further callback occurs.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AutoTrackHelper.trackViewClick(compoundButton);
        AnalyticsReporter.sendEventAsync(this, "signpage_clickswitch", null, 3);
        if (isChecked) {
            showSecretMode();
        } else {
            showNormalMode();
        }
    }

    /**
     * 显示免密支付
     */
    private void showSecretMode() {
        // Switches the page to password-free mode: the lower switch is shown and checked, the
        // user, detail, line and protocol views appear, and the button reads as pay-and-sign. The
        // contract title moves from its row into tipsView when the cashier response carries a
        // contract.
        isSecret = true;
        switchButton.setVisibility(View.VISIBLE);
        switchButton.setChecked(true);
        contractTitleLayout.setVisibility(View.GONE);
        userView.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.wifipay_pay_sign);
        protocolLayout.setVisibility(View.VISIBLE);
        // 修改协议标题
        if (cashierResp != null && cashierResp.getResultObject() != null && cashierResp.getResultObject().getWithoutPayPwdContract() != null) {
            tipsView.setText(cashierResp.getResultObject().getWithoutPayPwdContract().getContractTitle());
        }
    }

    /**
     * 显示正常支付
     */
    private void showNormalMode() {
        // Switches the page to normal payment mode: the lower switch is hidden and unchecked, the
        // detail views become invisible but keep their space, and the top switch is cleared.
        // Clearing the top switch can fire its listener and re-enter this method once; this ends
        // because both switches are already off by then.
        isSecret = false;
        switchButton.setVisibility(View.GONE);
        switchButton.setChecked(false);
        contractTitleLayout.setVisibility(View.VISIBLE);
        userView.setVisibility(View.INVISIBLE);
        detailView.setVisibility(View.INVISIBLE);
        lineView.setVisibility(View.INVISIBLE);
        // Normal mode always re-enables the confirm button and reapplies its text colour; secret
        // mode leaves the enabled state as it was.
        confirmButton.setEnabled(true);
        ButtonThemer.applyTextColor(confirmButton);
        confirmButton.setText(R.string.wifipay_callpay_title);
        switchButtonTop.setChecked(false);
        protocolLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        AutoTrackHelper.trackViewClick(view);
        // The analytics map records the button's current label and isDefault as text, for example
        // "true".
        if (view.getId() == R.id.wifipay_btn_confirm) {
            Map<String, String> scrollCardBtnHashMap = new HashMap<>();
            scrollCardBtnHashMap.put("button_name", confirmButton.getText().toString());
            scrollCardBtnHashMap.put("ResposeCode", isDefault + "");
            AnalyticsReporter.sendEventAsync(this, "signpage_confirmpay", scrollCardBtnHashMap, 3);
            Logger2.debug("NEW_PAY_TYPE", "免密状态；" + isSecret);
            // Passes the original objects and the current isSecret and isDefault values on to the
            // password screen.
            Intent intent = new Intent(this, SPPassWordActivity.class);
            intent.putExtra("payParams", payParams);
            intent.putExtra("preOrderInfo", preOrder);
            intent.putExtra("prePayInfo", cashierResp);
            intent.putExtra("isSecret", isSecret);
            intent.putExtra("isdefault", isDefault);
            // Adds the available balance only when the balance query has already succeeded.
            if (homeCztInfo != null && homeCztInfo.resultObject != null) {
                intent.putExtra("sp_balance", homeCztInfo.resultObject.availableBalance);
            }
            startActivity(intent);
            // Finishing here means this page leaves the back stack without sending a cancel
            // result.
            finish();
        } else if (view.getId() == R.id.wifipay_pp_prompt_text) {
            AnalyticsReporter.sendEventAsync(this, "signpage_contract_open", null, 3);
            // Opens the password-free protocol page in a browser and logs that it was opened.
            BrowserLauncher.openBrowser(this, "https://wallet.example/protocol/sw-proto.html");
        }
    }

    /**
     * 从系统参数中拿到免密
     */
    private void querySignSwitch() {
        // Asks the setup endpoint for the password-free sign switch value named by the v
        // parameter.
        SetupRequest request = new SetupRequest();
        request.addParam("v", "withoutPayPwdSignSwitch");
        request.buildNetCall().execute(new GenericNetCallback<SPHomeConfigResp>() {
            @Override
            public void onSuccess(@NonNull SPHomeConfigResp response, Object rawData) {
                handleConfigResponse(response, rawData);
            }

            public void handleConfigResponse(@NonNull SPHomeConfigResp response, Object rawData) {
                // Only a successful response changes the mode; otherwise the page keeps whatever
                // state the layout and any user taps set.
                if (response.isSuccessful()) {
                    isDefault = "1".equals(response.resultObject.signProtocolCheck);
                    // A switch value of "1" starts the page in secret mode, and the contract event
                    // is logged only if isDefault is also set; any other value forces normal mode.
                    if ("1".equals(response.resultObject.withoutPayPwdSignSwitch)) {
                        showSecretMode();
                        if (isDefault) {
                            AnalyticsReporter.sendEventAsync(SPSecretFreeActivity.this, "signpage_contract_con", null, 3);
                        }
                    } else {
                        showNormalMode();
                    }
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object o) {
                // Errors from the switch query are swallowed here, and the mode stays unchanged.
                return true;
            }
        });
    }

    /**
     * Sends result code -3 with a cancel message and a one-entry extension map through
     * PayResultSender. Both back paths call it.
     */
    private void sendCancelResult() {
        Map<String, String> extendMap = new HashMap<>();
        extendMap.put("callback_number", "0027");
        PayResultSender.sendResult(this, -3, "用户取消", extendMap);
    }

    /**
     * 查询账户余额
     */
    private void requestCztInfo() {
        // Queries account info, including the available balance; the fixed parameters are sent
        // exactly as written.
        QueryInfosRequest request = new QueryInfosRequest();
        request.addParam("isNeedPaymentTool", "N");
        request.addParam("bizCode", "DEFAULT_PAY");
        request.addParam("merchantNo", "10000");
        request.buildNetCall().execute(new GenericNetCallback<SPHomeCztInfoResp>() {
            @Override
            public void onSuccess(@NonNull SPHomeCztInfoResp response, Object rawData) {
                storeCztInfo(response, rawData);
            }

            @Override
            public void onStart(Object o) {
                super.onStart(o);
                // The balance query dismisses any loading dialog as soon as it starts.
                dismissLoadingDialog();
            }

            public void storeCztInfo(@NonNull SPHomeCztInfoResp response, Object rawData) {
                // Kept whole; only resultObject.availableBalance is read later, on confirm.
                homeCztInfo = response;

            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object o) {
                return false;
            }

            @Override
            public void onCancel(Object o) {
                super.onCancel(o);
                // On cancellation, all dialogs are cleared after the base class handles the
                // cancel.
                clearDialogs();
            }
        });
    }

}
