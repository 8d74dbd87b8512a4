/*
 * Collects a transfer amount for a payee passed in the launching intent, shows the payee's masked
 * name and login, and leads the user through password or card-binding steps before the transfer is
 * confirmed. On each start it requests account info through HomeCztInfoPresenter; the reply, kept
 * in cztInfo, drives the masked display and an ID-card expiry marquee, and it is passed to
 * ChargeTransferHelper when confirm is pressed. Pressing confirm builds transferParams from
 * mAmount (refreshed on every edit), the payee fields and the memo; the bind-card callbacks then
 * add card details and a password to that same object before TransConfirmPresenter submits it.
 * Result codes from child screens either close this screen or retry the balance check, and
 * presenters are created lazily and released in onDestroy.
 */
package com.velvilor.wallet.charge_transfer_withdraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.util.StringMasker;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.bean.SPPayResultParams;
import com.velvilor.wallet.bizbase.config.AppConstants;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.h.TransferDialogHelper;
import com.velvilor.wallet.charge_transfer_withdraw.helper.ChargeTransferHelper;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.BindCardPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.BindCardPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.ChargeCardPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.ChargeCardPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.HomeCztInfoPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.HomeCztInfoPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.TransConfirmPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.TransConfirmPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPTransConfirm3Resp;
import com.velvilor.wallet.charge_transfer_withdraw.view.HomeCztCallback;
import com.velvilor.wallet.charge_transfer_withdraw.g.TransConfirmCallback;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.utils.AmountInputFormatter;
import com.velvilor.wallet.framework.utils.KeyboardLayoutHelper;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyBoardFlag;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyboardView;
import com.velvilor.wallet.home.advert.cache.AdvertCache;
import com.velvilor.wallet.home.advert.widget.SPMarqueeTextView;
import com.velvilor.wallet.home.setting.SPValidatorIDCardActivity;
import com.velvilor.wallet.user.activity.realname.activity.SPUploadIDCardActivity;

/**
 * Acts as its own listener for text, clicks and touches, and as the callback target for every
 * presenter and dialog helper it creates, so all asynchronous results land in the methods below.
 */
public class SPTransferAmountInputActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        View.OnTouchListener, HomeCztCallback, TransConfirmCallback, TransferDialogHelper.ResultListener {
    private EditText amountInput;
    private Button confirmButton;
    private TextView contactsName;
    private TextView contactsPhone;
    private TextView checkButton;
    private TextView explainText;
    private TextView addExplainView;
    private SPVirtualKeyboardView virtualKeyboard;
    private KeyboardLayoutHelper keyboardHelper;
    private ScrollView scrollView;
    private View bottomSpace;
    /**
     * Real name of the payee from the intent; when it is empty the screen only shows a dialog and
     * closes.
     */
    private String payeeName;
    /**
     * Payee account id; updateView masks it as a phone-style id unless StringMasker reports it as
     * an email.
     */
    private String loginName;
    private TransferDialogHelper popupHelper;
    private HomeCztInfoPresenter transferPresenter;
    private ChargeCardPresenter verifyPresenter;
    private TransConfirmPresenter signPresenter;
    private BindCardPresenter noVerifyPresenter;
    /**
     * Null until onHomeInfoLoaded runs, then replaced by the reply to each onStart query.
     */
    private SPHomeCztInfoResp cztInfo;
    /**
     * Built fresh on each confirm press and filled in further by the bind-card callbacks, which
     * dereference it without a null check.
     */
    private SPDepositTransferWithdrawParams transferParams;
    /**
     * Value returned by AmountInputFormatter on the last edit of the amount field.
     */
    private String mAmount;

    private SPMarqueeTextView marqueeText;
    private TextView closeMarqueeView;
    private RelativeLayout marqueeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_transfer_amount_input);
        setTitleName(getResources().getString(R.string.wifipay_app_transfer_title));
        payeeName = getIntent().getStringExtra("payeename");
        // Without a payee name initViews4 never runs, so the views and transferPresenter stay null
        // and onStart skips its query; the dialog's only action closes the screen.
        if (TextUtils.isEmpty(payeeName)) {
            showSimpleDialog(getString(R.string.wifipay_transfer_unrealname), getString(R.string.wifipay_btn_confirm), new AlertDialog2.NegativeListener() {
                @Override
                public void onNegative() {
                    finish();
                }
            });
        } else {
            loginName = getIntent().getStringExtra("loginname");
            initViews4();
        }
    }

    private void initViews4() {
        scrollView = (ScrollView) findViewById(R.id.wifipay_transfer_scroll_view);
        confirmButton = (Button) findViewById(R.id.wifipay_transfer_btn_confirm);
        ButtonThemer.applyButtonTheme(confirmButton);
        ButtonThemer.applyTextColor(confirmButton);
        contactsName = (TextView) findViewById(R.id.wifipay_transfer_contacts_info);
        contactsPhone = (TextView) findViewById(R.id.wifipay_transfer_contacts_phone);
        TextView amountEntryName = (TextView) findViewById(R.id.wifipay_amount_entry_name);
        checkButton = (TextView) findViewById(R.id.wifipay_click_this_check);
        explainText = (TextView) findViewById(R.id.wifipay_transfer_text_explain);
        addExplainView = (TextView) findViewById(R.id.wifipay_transfer_add_explain);
        virtualKeyboard = (SPVirtualKeyboardView) findViewById(R.id.wifipay_bottom_virtual_keyboard);
        bottomSpace = findViewById(R.id.wifipay_transfer_bottom_space);
        marqueeText = (SPMarqueeTextView) findViewById(R.id.wifipay_home_marqueeTextView);
        marqueeLayout = (RelativeLayout) findViewById(R.id.rl_Marquee);
        closeMarqueeView = (TextView) findViewById(R.id.tv_close);
        keyboardHelper = new KeyboardLayoutHelper(this);
        amountEntryName.setText(getResources().getString(R.string.wifipay_transfer_to_amount));
        confirmButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        addExplainView.setOnClickListener(this);
        // Starts disabled; afterTextChanged hands this button to AmountInputFormatter on every
        // edit.
        confirmButton.setEnabled(false);
        ButtonThemer.applyTextColor(confirmButton);
        amountInput = (EditText) findViewById(R.id.wifipay_input_amount);
        amountInput.addTextChangedListener(this);
        amountInput.setOnTouchListener(this);
        // Ties the field to the in-app keyboard instead of the system one and starts with it
        // hidden; onTouch is what shows it.
        virtualKeyboard.setNotUseSystemKeyBoard(amountInput);
        virtualKeyboard.hideKeyboard();
        transferPresenter =new HomeCztInfoPresenterImpl(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(null != transferPresenter){
            // Runs on every start, including returns from the password, card and result screens,
            // so cztInfo and the displayed payee info are reloaded each time.
            transferPresenter.queryCztInfo("transfer");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenters are created only when their step is reached, so any of them may still be null
        // here.
        clearDialogs();
        if (null != transferPresenter) {
            transferPresenter.onDestroy();
        }
        if (null != verifyPresenter) {
            verifyPresenter.onDestroy();
        }
        if (null != signPresenter) {
            signPresenter.onDestroy();
        }
        if (null != noVerifyPresenter) {
            noVerifyPresenter.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_transfer_btn_confirm) {
            // Without the info from onHomeInfoLoaded, checkDigitPwdStatus sends the user to bind a
            // card. When the account is frozen, the server message is shown with each "|" turned
            // into a full-width comma, and both buttons close this screen.
            if (null != cztInfo && null != cztInfo.resultObject && cztInfo.resultObject.isFreeze) {
                showCancelableDialog(null, cztInfo.resultMessage.replace("|", "，"), getString(R.string.wifipay_to_solve),
                        new AlertDialog2.NegativeListener() {
                            @Override
                            public void onNegative() {
                                finish();
                                BrowserLauncher.openBrowser(SPTransferAmountInputActivity.this, AppConstants.selfAppealUrl);
                            }
                        }, getString(R.string.wifipay_common_cancel), new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        finish();
                    }
                }, false);
            } else {
                // A new object per press means card, password and agreement values from an earlier
                // attempt are not carried into this one.
                transferParams = new SPDepositTransferWithdrawParams();
                transferParams.setmAmount(mAmount);
                transferParams.setPayeeLoginName(loginName);
                transferParams.setPayeeName(payeeName);
                transferParams.setMemo(explainText.getText().toString());
                transferParams.setPaymentType("BALANCE");
                transferParams.setType(SPCashierType.TRANSFER.getType());
                transferParams.setBusinessName("转账");
                transferParams.setPaymentDate("T0");
                // This activity is passed as the handler, so the next step reaches it through its
                // own callback methods.
                ChargeTransferHelper.checkDigitPwdStatus(cztInfo, this);
            }
        } else if (v.getId() == R.id.wifipay_click_this_check) {
            virtualKeyboard.hideKeyboard();
            showContactsCheck();
        } else if (v.getId() == R.id.wifipay_transfer_add_explain) {
            virtualKeyboard.hideKeyboard();
            showExplainPopup();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both the field and the confirm button go to the formatter; its return value is the
        // amount later copied into transferParams.
        mAmount = AmountInputFormatter.formatAmountInput(amountInput, s.toString(), confirmButton);
    }

    private void showContactsCheck() {
        // One helper serves both the name-check and memo dialogs and is created on first use.
        if (null == popupHelper) {
            popupHelper = new TransferDialogHelper(this);
        }
        // Set before each show so the result of the name check reaches onVerified.
        popupHelper.setVerifyListener(this);
        popupHelper.showNameVerifyDialog(payeeName, checkButton);
    }

    private void showExplainPopup() {
        if (null == popupHelper) {
            popupHelper = new TransferDialogHelper(this);
        }
        popupHelper.showExplainDialog(explainText, addExplainView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP opens the keyboard; because true is returned for every event, the
        // EditText's own touch handling never runs and focus is requested here by hand.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            amountInput.setFocusable(true);
            amountInput.setFocusableInTouchMode(true);
            amountInput.requestFocus();
            virtualKeyboard.setVisibility(View.VISIBLE);
            virtualKeyboard.attachEditText(amountInput, SPVirtualKeyBoardFlag.DECIMAL);
            keyboardHelper.resetKeyboardHeight();
            // The bottom spacer is grown to the keyboard height so the scroll view has room to
            // lift the amount field above the keyboard, then scrolls by that height.
            keyboardHelper.setViewHeight(bottomSpace, keyboardHelper.getKeyboardHeight());
            keyboardHelper.bindKeyboardWithPanel(virtualKeyboard, scrollView, keyboardHelper.getKeyboardHeight(), bottomSpace);
            keyboardHelper.smoothScrollDelayed(scrollView, keyboardHelper.getKeyboardHeight());
        }
        return true;
    }

    @Override
    public void onVerified(boolean result) {
        // A passed name check replaces the masked name set in updateView with the full payee name.
        if (result && !TextUtils.isEmpty(payeeName)) {
            contactsName.setText(payeeName);
        }
    }

    @Override
    public void onHomeInfoLoaded(SPHomeCztInfoResp cztInfo) {
        this.cztInfo = cztInfo;
        // Runs after every onStart query, so the masking and marquee logic below may run several
        // times.
        updateView();
    }

    private void updateView() {
        String formattedName;
        if (!TextUtils.isEmpty(payeeName) && !StringMasker.isBlank(payeeName)) {
            // Every occurrence of the first character becomes "*"; for example a two-character
            // name "张三" shows as "*三".
            formattedName = payeeName.replace(payeeName.substring(0, 1), "*");
            checkButton.setVisibility(View.VISIBLE);
        } else {
            formattedName = getResources().getString(R.string.wifipay_no_such_users);
            checkButton.setVisibility(View.GONE);
        }
        contactsName.setText(formattedName);

        String maskedLogin;
        // Non-email ids keep the first three characters and mask the next four, which needs at
        // least seven characters: "13812345678" gives "138****5678".
        if (!StringMasker.isEmail(loginName)) {
            maskedLogin = loginName.replace(loginName.substring(3, 7), "****");
        } else {
            StringBuilder sb = new StringBuilder(loginName);
            int index = sb.indexOf("@");
            if (index > 3) {
                sb.replace(3, index, "****");
            } else if (index > 0) {
                sb.replace(0, index, "****");
            }
            maskedLogin = sb.toString();
        }
        contactsPhone.setText(maskedLogin);
        addExplainView.setText(getString(R.string.wifipay_transfer_add_explain));

        // 检查身份证过期状态并显示 marquee 消息
        if (cztInfo != null && cztInfo.resultObject != null) {
            // Status "5" shows the expired-card message and "6" the expiring-soon one; any other
            // status hides the marquee, while a missing cztInfo or resultObject leaves it as it
            // was.
            if ("5".equals(cztInfo.resultObject.certCardExpiredStatus)) {
                String message = "您的身份证已过期，请尽快提交新的身份证照片，以免影响您的交易点击上传身份证 〖立即上传〗";
                showMarqueeMessage(message);
            } else if ("6".equals(cztInfo.resultObject.certCardExpiredStatus)) {
                String message = "您的身份证即将过期，请尽快上传新身份证，点击上传身份证 〖立即上传〗";
                showMarqueeMessage(message);
            } else {
                marqueeLayout.setVisibility(View.GONE); // 如果不需要显示，则隐藏
            }
        }
    }

    private void showMarqueeMessage(String message) {
        // The close handler stores a timestamp under this same key, so closing the banner keeps it
        // hidden for the rest of that day.
        if (AdvertCache.isNotShownToday("marquee_key")) {
            // The scrolling check keeps a repeated updateView call from restarting a marquee that
            // is already moving.
            if (!marqueeText.scrolling) {
                marqueeLayout.setVisibility(View.VISIBLE); // 显示 marquee 布局
                marqueeText.setText(message); // 设置消息内容
                marqueeText.prepare(getWindowManager());
                marqueeText.startScroll(true);
                // Listeners are set again on each show, replacing the ones set earlier.
                setMarqueeListeners();
            }
        } else {
            marqueeLayout.setVisibility(View.GONE); // 如果不显示，隐藏 marquee
        }
    }

    private void setMarqueeListeners() {
        closeMarqueeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                AdvertCache.isNotShownToday("marqueeTime");
                marqueeLayout.setVisibility(View.GONE); // 点击关闭 marquee
                // Saving the close time under "marquee_key" is what makes showMarqueeMessage hide
                // the banner on later loads the same day.
                AdvertCache.saveTimestamp("marquee_key", System.currentTimeMillis());
            }
        });

        marqueeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                // Tapping the scrolling text opens the ID-card upload screen, matching the upload
                // prompt inside the message.
                Intent intent = new Intent(SPTransferAmountInputActivity.this, SPUploadIDCardActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLoadError() {
    }

    @Override
    public void showBankInfo() {
        goToPayPassword();
    }

    private void goToPayPassword() {
        // Reads cztInfo.resultObject without null checks, so this must only run after
        // onHomeInfoLoaded has delivered a reply with a result object.
        if (ChargeTransferHelper.hasEnoughBalance(amountInput.getText().toString(), cztInfo.resultObject.availableBalance,
                cztInfo.resultObject.paymentTool.getItems())) {
            Intent intent = new Intent();
            intent.putExtra("payParams", transferParams);
            intent.setClass(this, SPCheckPassWordActivity.class);
            // Request code 0; the password screen's result code is handled in onActivityResult.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.wifipay_activity_open_enter, 0);
        } else {
            // An insufficient balance starts the bind-card flow tagged "bindcard_need_verify",
            // which onBindCardSuccess later matches.
            startBindCardFlow("bindcard_need_verify");
        }
    }

    @Override
    public void showSmsCode() {
        // Uses the "bindcard_no_verify" tag, which onBindCardSuccess routes through
        // BindCardPresenter.
        startBindCardFlow("bindcard_no_verify");
    }

    @Override
    public void showPayPassword() {
        AnalyticsReporter.reportNextStep(this, "setpw");
        // Only the "go set" button acts; cancel has no listener and just closes the dialog.
        // Request code 4 makes onActivityResult retry goToPayPassword once the user returns.
        showCancelableDialog("", getString(R.string.wifipay_setpwd_alert_tip),
                getString(R.string.wifipay_go_set), new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        Intent intent=new Intent(SPTransferAmountInputActivity.this, SPValidatorIDCardActivity.class);
                        startActivityForResult(intent, 4);
                    }
                }, getString(R.string.wifipay_cancel), null, false);
    }

    /**
     * One ChargeCardPresenter is reused for both tags; the tag is echoed back in onBindCardSuccess
     * to choose the next step.
     */
    private void startBindCardFlow(String type) {
        if (null == verifyPresenter) {
            verifyPresenter = new ChargeCardPresenterImpl(this);
        }
        verifyPresenter.startBindCard(this, "transfer", type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 50002 is passed up to this screen's caller and this screen closes.
        if (50002 == resultCode) {
            setResult(50002);
            finish();
        } else if (6 != resultCode) {
            if (4 == requestCode || 5 == resultCode) {
                goToPayPassword();
            }
        }
    }

    @Override
    public void onBindCardSuccess(BindCardResponse bindCardResp, String type) {
        // In this branch the card response carries the password itself, so all four fields come
        // from it before signing.
        if ("bindcard_need_verify".equals(type)) {
            transferParams.setCardNo(bindCardResp.getCerNo());
            transferParams.setPayPwd(bindCardResp.getPwd());
            transferParams.setBankName(bindCardResp.getBankName());
            transferParams.setAgreementNo(bindCardResp.getBindCardDoSignResp().resultObject.agreementNo);
            startSignFlow();
        } else if ("bindcard_no_verify".equals(type)) {
            if (null == noVerifyPresenter) {
                noVerifyPresenter = new BindCardPresenterImpl(this);
            }
            noVerifyPresenter.confirmBindCard(this, bindCardResp);
        }
    }

    @Override
    public void onBindCardResult(Object object, BindCardResponse bindCardResp, String password) {
        // Unlike the need-verify branch, the password arrives as its own argument rather than from
        // the card response.
        transferParams.setCardNo(bindCardResp.getCerNo());
        transferParams.setPayPwd(password);
        transferParams.setBankName(bindCardResp.getBankName());
        transferParams.setAgreementNo(bindCardResp.getBindCardDoSignResp().resultObject.agreementNo);
        startSignFlow();
    }

    private void startSignFlow() {
        if (null == signPresenter) {
            signPresenter = new TransConfirmPresenterImpl(this);
        }
        // Submits the same transferParams object built on the confirm press, now holding card and
        // password details.
        signPresenter.startTransConfirm(transferParams);
    }

    @Override
    public void onTransConfirmSuccess(SPDepositTransferWithdrawParams params, SPTransConfirm3Resp resp) {
        AnalyticsReporter.reportTransferConfirm(this, resp);

        SPPayResultParams payParams = new SPPayResultParams();
        payParams.setGoodsInfo(getString(R.string.wifipay_transfer_title));
        // The entered amount fills both the original order amount and the trade amount, since a
        // transfer has no separate order total.
        payParams.setmOrderAmountOld(params.getmAmount());
        payParams.setTradeAmount(params.getmAmount());
        payParams.setBankName(params.getBankName());
        payParams.setCardNo(params.getCardNo());
        payParams.loginName = params.getPayeeLoginName();
        payParams.payeeName = params.getPayeeName();
        payParams.remark = params.getMemo();
        payParams.resultMsg = resp.resultMessage;
        payParams.resultCode = resp.resultCode;
        Intent intent = new Intent();
        intent.putExtra("payParams", payParams);
        intent.setClass(this, SPMoneySuccessActivity.class);
        // Request code 0 again, so a 50002 result from the success screen also closes this screen
        // through onActivityResult.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onTransConfirmFailure(ErrorInfo errorInfo) {
        // Error handling is delegated together with the current request, so the helper can see
        // which payment details were used.
        ChargeTransferHelper.handleResultError(this, transferParams, errorInfo);
    }
}
