/*
 * Shows a slide-up password sheet for deposit, withdraw and transfer payments, takes the six-digit
 * password from a secure keyboard, and then passes the payment to the presenter that matches the
 * payment type. initData reads payParams from the intent and asks for cashier info.
 * onHomeInfoLoaded stores that info, and updateView fills in the product lines and, for types
 * other than deposit and withdraw, sorts the cards and picks one. Each exit from the sheet sets
 * pendingAction and starts slideDownAnim, and the shared animation listener acts on that code when
 * the slide ends. Presenter callbacks open SPMoneySuccessActivity on success or pass the error to
 * ChargeTransferHelper. Card display and card selection read homeInfo, so they only work once the
 * cashier info has arrived.
 */
package com.velvilor.wallet.charge_transfer_withdraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.util.MoneyUtils;
import com.velvilor.core.util.NumberUtils;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.imageloader.ImageLoader;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.bean.SPPayResultParams;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.g.DepositOrderCallback;
import com.velvilor.wallet.charge_transfer_withdraw.view.HomeCztCallback;
import com.velvilor.wallet.charge_transfer_withdraw.g.TransConfirmCallback;
import com.velvilor.wallet.charge_transfer_withdraw.g.WithdrawConfirmCallback;
import com.velvilor.wallet.charge_transfer_withdraw.helper.ChargeTransferHelper;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.ChargeCardPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.ChargeCardPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.HomeCztInfoPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.HomeCztInfoPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.TransConfirmPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.TransConfirmPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.TransferPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.TransferPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.WithdrawConfirmPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.WithdrawConfirmPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPDepositOrderCreateResp;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPTransConfirm3Resp;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPWithdrawConfirmResp;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.widget.SPImageButton;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.pay.activity.SPSelectCardActivity;
import com.velvilor.wallet.R;
import com.velvilor.wallet.user.modifypassword.RetrievePwdPresenter;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One activity receives the callbacks of the keyboard, the input box, password retrieval, cashier
 * info, bind card, deposit, withdraw and transfer confirm, so all the flows share the fields
 * below.
 */
public class SPCheckPassWordActivity extends BaseActivity implements View.OnClickListener, DepositOrderCallback, HomeCztCallback, TransConfirmCallback, WithdrawConfirmCallback, SPSafeKeyboard.KeyboardListener, SPSixInputBox.OnBoxClickListener, RetrievePwdPresenter.RetrieveCallback {

    protected Animation slideUpAnim;
    protected Animation slideDownAnim;
    /**
     * Only slideDownAnim gets this listener (see initViews3), so nothing happens when the slide-up
     * ends. On start it acts only for code 1: it marks the sheet as animating and clears the
     * keyboard.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationStart(final Animation animation) {
            if (pendingAction == 1) {
                animating = true;
                runOnUiThread(new Runnable() {
                    public void run() {
                        resetKeyboard();
                    }
                });
            }
        }

        public void onAnimationRepeat(final Animation animation) {

        }

        public void onAnimationEnd(final Animation animation) {
            // pendingAction is not reset after it is handled. showBindCardFlow starts the
            // slide-down without setting it, so the last code that was set decides what happens at
            // the end of that slide.
            switch (pendingAction) {
                case 1:
                    animating = false;
                    // Code 1 (close or back): the root view is hidden before closeCashier finishes
                    // the activity.
                    cashierRootView.setVisibility(View.GONE);
                    closeCashier();
                    break;
                case 3:
                    // Code 3 (password accepted): checkPassword hides the root view itself and
                    // then sends the request.
                    checkPassword();
                    break;
                case 4:
                    cashierRootView.setVisibility(View.GONE);
                    // Code 4 (card tapped): the sheet stays hidden while SPSelectCardActivity is
                    // open.
                    openCardSelector();
                    break;
            }
        }
    };
    private View cashierRootView;
    private View cashierContainerView;
    private View cardContainer;
    private TextView cardInfoView;
    private ImageView bankLogoView;
    private SPSafeKeyboard keyboard;
    private SPSixInputBox passwordInput;
    private TextView productNameView;
    private TextView productAmountView;
    private FrameLayout bankLogoContainer;
    private View dividerView;

    /**
     * Read from the "payParams" extra. Every flow reads its type and amount. showCard writes the
     * chosen card into it and checkPassword writes the password into it before dispatch.
     */
    private SPDepositTransferWithdrawParams payParams;
    /**
     * Taken from the cashier info's payment tool items. arrangeCards sorts it in place and changes
     * its balance entry, and the same list is sent to the card selector.
     */
    private List<SPPayCard> cardList;
    /**
     * Null until onHomeInfoLoaded runs. updateView, showCard and openCardSelector all read
     * resultObject from it.
     */
    private SPHomeCztInfoResp homeInfo;
    /**
     * Copied from the keyboard on a successful onResult and used by checkPassword after the
     * slide-down ends.
     */
    private String payPassword;
    /**
     * True only while the close slide (code 1) is running. onBackPressed reads it.
     */
    private boolean animating = false;
    /**
     * 1 means close, 3 means check the password, 4 means open the card selector. It is read by the
     * animation listener.
     */
    private int pendingAction = 0;

    //几个presenter
    private HomeCztInfoPresenter cashierPresenter;
    private ChargeCardPresenter bindCardHandler;
    private TransferPresenter depositHandler;
    private WithdrawConfirmPresenter withdrawHandler;
    private TransConfirmPresenter transferHandler;
    /**
     * Set while the card selector is open so that onStart does not slide the sheet back up.
     * selectCard clears it.
     */
    private boolean selectingCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        this.setContentView(R.layout.wifipay_activity_deposit_transfer_withdraw_password);
        this.setTitleBarVisibility(View.GONE);
        // initViews3 also calls initData, so the cashier query starts during onCreate.
        initViews3();
    }

    private void initViews3() {
        // The activity enters with the same slide-up animation that the sheet uses.
        this.overridePendingTransition(R.anim.wifipay_anim_up, 0);
        this.slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.wifipay_anim_up);
        this.slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.wifipay_anim_down);
        this.cashierRootView = this.findViewById(R.id.wifipay_password_cashier_root);
        this.cashierContainerView = this.findViewById(R.id.wifipay_password_cashier_container);
        this.cardContainer = this.findViewById(R.id.wifipay_password_card_container);
        this.cardInfoView = this.findViewById(R.id.wifipay_card_item_info);
        this.bankLogoView = this.findViewById(R.id.wifipay_bank_logo);
        this.keyboard = this.findViewById(R.id.wifipay_password_keyboard);
        this.passwordInput = this.findViewById(R.id.wifpay_password_safe_input);
        final SPImageButton backButton = this.findViewById(R.id.wifipay_password_cashier_back);
        final SPImageButton closeButton = this.findViewById(R.id.wifipay_password_cashier_close);
        //两行产品信息
        this.productNameView = this.findViewById(R.id.wifipay_password_product_name);
        this.productAmountView = this.findViewById(R.id.wifipay_password_product_amount);
        final TextView forgotButton = this.findViewById(R.id.wifipay_password_found);
        this.bankLogoContainer = this.findViewById(R.id.wifipay_bank_logo_container);
        this.dividerView = this.findViewById(R.id.wifipay_password_divider);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        forgotButton.setOnClickListener(this);
        this.cardContainer.setOnClickListener(this);
        this.passwordInput.setListener(this);
        this.keyboard.setListener(this);
        // The listener is attached before initData, so any slide-down started from a callback
        // already has it.
        this.slideDownAnim.setAnimationListener(this.animationListener);
        // initData runs last because its callbacks write into the views bound above.
        this.initData();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // setIntent must come first so that initData's getIntent reads the new payParams; the
            // cashier info is then fetched again with a new presenter.
            this.setIntent(intent);
            this.initData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            if (keyboard != null) {
                // The keyboard is cleared each time the activity becomes visible. The sheet slides
                // up only if it is hidden and no card selection is in progress. Any exception is
                // printed rather than allowed to crash onStart.
                resetKeyboard();
                keyboard.init();
                if (!selectingCard && cashierRootView.getVisibility() != View.VISIBLE) {
                    cashierRootView.setVisibility(View.VISIBLE);
                    this.cashierContainerView.startAnimation(this.slideUpAnim);
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化外部传的参数
     */
    private void initData() {
        // 获取收银台信息
        this.cashierPresenter = new HomeCztInfoPresenterImpl(this);
        // The result arrives in onHomeInfoLoaded, which also reads payParams.
        this.cashierPresenter.queryCztInfo("DEFAULT_PAY");
        this.payParams = (SPDepositTransferWithdrawParams) this.getIntent().getSerializableExtra("payParams");
        if (this.payParams == null) {

        }
    }

    /**
     * 从子页面重新选择了银行卡(或者选择增加新卡)
     *
     * @param currentCard 当前支付的卡
     */
    private void selectCard(final SPPayCard currentCard) {
        // selectingCard is cleared first so that the direct onStart call below can slide the sheet
        // up. A card whose desc equals the localized new-card text starts binding instead. Any
        // other card, including null, brings the sheet back and goes to showCard, which ignores
        // null.
        this.selectingCard = false;
        if (currentCard != null && !TextUtils.isEmpty(currentCard.desc) && currentCard.desc.equals(this.getResources().getString(R.string.wifipay_new_card_pay_text))) {
            showBindCardFlow();
        } else {
            this.onStart();
            this.showCard(currentCard);
        }
    }

    /**
     * 收起密码界面，开始绑卡流程
     */
    private void showBindCardFlow() {
        // The sheet slides away while ChargeCardPresenterImpl runs the bind-card steps.
        this.cashierContainerView.startAnimation(this.slideDownAnim);
        if (bindCardHandler == null) {
            this.bindCardHandler = new ChargeCardPresenterImpl(this);
        }
        // The op string passed here is the one onBindCardSuccess checks before it starts the
        // transfer confirm.
        this.bindCardHandler.startBindCard(this, "transfer", "bindcard_need_verify");
    }

    /**
     * 安排卡的顺序，并选出当前支付卡
     */
    private void arrangeCards() {
        if (this.cardList != null) {
            // When NumberUtils.compareVersions ranks the amount above availableBalance, the first
            // BALANCE entry is disabled, made non-default and given seqNum 99 so that the sort
            // moves it behind smaller sequence numbers.
            final boolean needMasterCard = NumberUtils.compareVersions(this.payParams.getmAmount(), this.homeInfo.resultObject.availableBalance) > 0;
            if (needMasterCard) {
                for (final SPPayCard card : this.cardList) {
                    if (card.paymentType.equals("BALANCE")) {
                        card.enabled = "N";
                        card.isDefault = "N";
                        card.seqNum = 99;
                        break;
                    }
                }
            }
            // 卡片排序
            Collections.sort(this.cardList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCards((SPPayCard) o1, (SPPayCard) o2);
                }

                public int compareCards(final SPPayCard card1, final SPPayCard card2) {
                    return card1.seqNum - card2.seqNum;
                }
            });

            // The first enabled card after sorting is the fallback, and a default enabled card
            // replaces it. For a transfer the default must not be "CR". Example: with a sorted
            // list of [CR, default, enabled, seq 1] and [debit, non-default, enabled, seq 2], no
            // default qualifies, so the fallback CR card is kept.
            SPPayCard targetCard = null;
            for (final SPPayCard card : this.cardList) {
                if (card.isEnable()) {
                    targetCard = card;
                    break;
                }
            }
            if (TextUtils.equals(this.payParams.getType(), SPCashierType.TRANSFER.getType())) {
                //转账找第一个非信用卡的默认卡
                for (final SPPayCard card : this.cardList) {
                    if (card.isDefault() && card.isEnable() && !TextUtils.equals("CR", card.cardType)) {
                        targetCard = card;
                        break;
                    }
                }
            } else {
                for (final SPPayCard card : this.cardList) {
                    if (card.isDefault() && card.isEnable()) {
                        targetCard = card;
                        break;
                    }
                }
            }
            // A disabled card is never shown: with no enabled card, showCard gets null and changes
            // nothing.
            if (targetCard != null && targetCard.isEnable() == false) {
                targetCard = null;
            }
            this.showCard(targetCard);
        }
    }

    /**
     * 显示当前卡的信息
     *
     * @param currentCard 当前支付卡
     */
    private void showCard(final SPPayCard currentCard) {
        if (currentCard != null) {
            // Storing the card lets it travel with the payment, and openCardSelector reads its
            // seqNum from here.
            this.payParams.setPayCard(currentCard);
            // NEW_CARD hides the logo area. BALANCE shows the area with the change background and
            // no logo. Any other card loads a logo built from the lowercased bankCode, with the
            // default logo as placeholder.
            if (TextUtils.equals(currentCard.getType(), "NEW_CARD")) {
                this.bankLogoContainer.setVisibility(View.GONE);
            } else {
                this.bankLogoContainer.setVisibility(View.VISIBLE);
                if (TextUtils.equals(currentCard.getType(), "BALANCE")) {
                    this.bankLogoView.setVisibility(View.GONE);
                    this.bankLogoContainer.setBackgroundResource(R.drawable.wifipay_select_card_change);

                } else {
                    this.bankLogoView.setVisibility(View.VISIBLE);
                    String bankLogoUrl = "";
                    if (!TextUtils.isEmpty(currentCard.bankCode)) {
                        bankLogoUrl = "http://bankinfo.example/bank_pic/" + currentCard.bankCode.toLowerCase() + "/log/log.png";
                    }
                    ImageLoader.getInstance().loadWithPlaceholder(bankLogoUrl, this.bankLogoView, R.drawable.wifipay_banklogo_default, 0);
                    this.bankLogoContainer.setBackgroundResource(R.drawable.wifipay_select_card_bg);
                }
            }
            // The label text comes from the card, which is given the available balance.
            this.cardInfoView.setText(currentCard.getName(this.homeInfo.resultObject.availableBalance));
        }
    }

    /**
     * 打开卡的选择界面
     */
    private void openCardSelector() {
        // Set before the launch so that onStart, on return, leaves the sheet hidden until
        // selectCard runs.
        this.selectingCard = true;
        final Intent intent = new Intent(this, SPSelectCardActivity.class);
        // 封装现有的卡的数据
        intent.putExtra("card_list", (Serializable) this.cardList);
        intent.putExtra("_transaction_type", this.payParams.getType());
        // Needs a card already stored by showCard; the current card's seqNum is sent under the
        // "DEFAULT_PAY" key.
        intent.putExtra("DEFAULT_PAY", this.payParams.getPayCard().seqNum);
        intent.putExtra("_transaction_amount", this.payParams.getmAmount());
        intent.putExtra("sp_balance", this.homeInfo.resultObject.availableBalance);
        intent.putExtra("select_card_type", SPCashierType.CALLAPPPAY.getType());
        // The result is matched in onActivityResult by result code 2, not by this request code.
        this.startActivityForResult(intent, 2);
    }

    @Override
    public void onClick(final View v) {
        AutoTrackHelper.trackViewClick(v);
        // Each view id is checked in turn. Back and close both end in code 1 and the close slide.
        if (v.getId() == R.id.wifipay_password_card_container) {
            this.slideOutForCardSelect();
        }
        if (v.getId() == R.id.wifipay_password_cashier_back) {
            this.slideOutAndClose();
        }
        if (v.getId() == R.id.wifipay_password_cashier_close) {
            this.pendingAction = 1;
            this.cashierContainerView.startAnimation(this.slideDownAnim);
        }
        if (v.getId() == R.id.wifipay_password_found) {
            this.forgotPassword();
        }
    }

    private void slideOutAndClose() {
        this.pendingAction = 1;
        this.cashierContainerView.startAnimation(this.slideDownAnim);
    }

    @Override
    public void onBoxClick() {
        // Tapping the boxes brings the keyboard back.
        keyboard.show();
    }

    @Override
    public void onDelete(final boolean allClear) {
        // The keyboard reports whether the whole entry or only the last digit was removed, and the
        // boxes mirror that.
        if (allClear) {
            this.passwordInput.clearAll();
        } else {
            this.passwordInput.delete();
        }
    }

    @Override
    public void onBackPressed() {
        // When idle, back runs the close slide. While that slide runs, a second back press falls
        // through to the default handling.
        if (!animating) {
            this.slideOutAndClose();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onInputChanged() {
        // Each key press adds one filled box. The digits themselves stay in the keyboard and are
        // read later through getPassword.
        this.passwordInput.append();
    }

    @Override
    public void onResult(final boolean success, final String resultCode, final String resultMsg) {
        clearDialogs();
        if (success) {
            this.payPassword = this.keyboard.getPassword();
            this.pendingAction = 3;
            this.cashierContainerView.startAnimation(this.slideDownAnim);
        } else {
            String title = "check_pwd(%b): ResultCode =%s,resultMsg=%s";
            title = String.format(title, DeviceInfo2.getInstance().hasFeature("LX-16400"), resultCode, resultMsg);
            AnalyticsReporter.reportResponse(this, EventNames.commonWalletError, "8004", title);
            showNoSpaceConfirm(ResourceUtils.getString(R.string.wifipay_pwd_crypto_error));
            this.resetKeyboard();
        }

    }

    @Override
    public void onInputComplete() {
        // Only the loading dialog is dismissed here; the outcome arrives later in onResult.
        dismissLoadingDialog();
    }

    private void resetKeyboard() {
        if (this.keyboard != null) {
            // Used on start, at the start of the close slide and after a failed check.
            this.keyboard.onFunctionKey(true);
            this.keyboard.init();
        }
    }

    /**
     * 检查密码
     */
    private void checkPassword() {
        // The root view is hidden before the request so the sheet stays out of view while it runs.
        // A type other than deposit, withdraw or transfer sends nothing.
        this.cashierRootView.setVisibility(View.GONE);
        this.payParams.setPayPwd(payPassword);
        if (SPCashierType.DEPOSIT.getType().equals(this.payParams.getType())) {
            this.startDeposit();
        } else if (SPCashierType.WITHDRAW.getType().equals(this.payParams.getType())) {
            startWithdraw();
        } else if (SPCashierType.TRANSFER.getType().equals(this.payParams.getType())) {
            startTransfer();
        }
    }

    private void forgotPassword() {
        // This activity is both the context and the callback; completion arrives in
        // onRetrieveDone.
        RetrievePwdPresenter pwdPresenter = new RetrievePwdPresenter(this, this, payParams.getType());
        pwdPresenter.start();
    }

    /**
     * 找回密码完成的回调
     */
    @Override
    public void onRetrieveDone() {
        // After the password is retrieved, the cashier closes for every type except CALLAPPPAY.
        if (!this.payParams.getType().equals(SPCashierType.CALLAPPPAY.getType())) {
            this.closeCashier();
        }
    }

    /**
     * 取消
     */
    private void closeCashier() {
        // Dialogs are cleared before finishing so none stays attached to the closing activity.
        clearDialogs();
        finish();
        // The override runs after finish so the exit uses the close animation.
        this.overridePendingTransition(0, R.anim.wifipay_activity_close_exit);
    }

    /**
     * 关闭当前密码界面，显示卡列表
     */
    private void slideOutForCardSelect() {
        this.pendingAction = 4;
        this.cashierContainerView.startAnimation(this.slideDownAnim);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from the card selector carries the chosen card under "card_current". Codes
        // 50001, 50002 and 50003 are passed back to the caller and end this activity.
        if (resultCode == 2 && data.getExtras() != null) {
            final SPPayCard currentCard = (SPPayCard) data.getExtras().getSerializable("card_current");
            this.selectCard(currentCard);
        } else if (50001 == resultCode) {
            this.setResult(50001);
            finish();
        } else if (50003 == resultCode) {
            this.setResult(50003);
            finish();
        } else if (50002 == resultCode) {
            this.setResult(50002);
            finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each presenter that was created is released; a null field means that flow never started.
        if (this.cashierPresenter != null) {
            this.cashierPresenter.onDestroy();
        }
        if (this.bindCardHandler != null) {
            this.bindCardHandler.onDestroy();
        }
        if (this.depositHandler != null) {
            this.depositHandler.onDestroy();
        }
        if (this.withdrawHandler != null) {
            this.withdrawHandler.onDestroy();
        }
        if (this.transferHandler != null) {
            this.transferHandler.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void showBankInfo() {

    }

    @Override
    public void showSmsCode() {

    }

    @Override
    public void showPayPassword() {

    }

    @Override
    public void onHomeInfoLoaded(final SPHomeCztInfoResp homeCztInfoResp) {
        // homeInfo is set first because updateView, arrangeCards and showCard all read it.
        this.homeInfo = homeCztInfoResp;
        this.updateView();
    }

    protected void updateView() {
        // 充值和提现时不显示卡片信息
        if (SPCashierType.WITHDRAW.getType().equals(this.payParams.getType()) || SPCashierType.DEPOSIT.getType().equals(this.payParams.getType())) {
            // Deposit and withdraw skip card arrangement, so cardList stays null and no card is
            // chosen here.
            this.cardContainer.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
        } else {
            this.cardContainer.setVisibility(View.VISIBLE);
            this.dividerView.setVisibility(View.VISIBLE);
            this.cardList = this.homeInfo.resultObject.paymentTool.getItems();
            this.arrangeCards();
        }
        try {
            if (SPCashierType.TRANSFER.getType().equals(this.payParams.getType())) {
                // The transfer line joins the payee and the business name. Example: payee "A" and
                // business "B" give "向 AB".
                this.productNameView.setText(String.format("向 %s%s", this.payParams.getPayeeName(), this.payParams.getBusinessName()));
            } else {
                this.productNameView.setText(this.payParams.getBusinessName());
            }
            // If formatting fails, the exception is printed and the product lines keep whatever
            // was set before the failure.
            this.productAmountView.setText(String.format("¥%s", MoneyUtils.toTwoDecimals(this.payParams.getmAmount())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showCardList() {

    }

    @Override
    public void onBindCardSuccess(BindCardResponse response, String op) {
        // Only a bind started by showBindCardFlow continues. The new card's number, password, bank
        // name and agreement number go into payParams, and the transfer confirm then runs whatever
        // the payment type.
        if ("bindcard_need_verify".equals(op)) {
            this.payParams.setCardNo(response.getCerNo());
            this.payParams.setPayPwd(response.getPwd());
            this.payParams.setBankName(response.getBankName());
            this.payParams.setAgreementNo(response.getBindCardDoSignResp().resultObject.agreementNo);
            startTransfer();
        }
    }

    @Override
    public void onBindCardResult(Object result, BindCardResponse response, String op) {

    }

    //--------------------------充值流程---------------------------------------
    private void startDeposit() {
        if (this.depositHandler == null) {
            // Deposit uses the transfer presenter; its result arrives in onDepositOrderCreated or
            // onFailure.
            this.depositHandler = new TransferPresenterImpl(this);
        }
        this.depositHandler.startTransfer(this.payParams);
    }

    @Override
    public void onDepositOrderCreated(final SPDepositTransferWithdrawParams params, final SPDepositOrderCreateResp depositOrderCreateResp) {
        // The amount fills both the old and the trade amount. Bank name and card number are copied
        // only when the response and its resultObject are present.
        AnalyticsReporter.reportDepositOrder(this, depositOrderCreateResp);
        SPPayResultParams resultParams = new SPPayResultParams();
        resultParams.setmOrderAmountOld(params.getmAmount());
        resultParams.setTradeAmount(params.getmAmount());
        resultParams.setGoodsInfo("充值");
        if (depositOrderCreateResp != null && depositOrderCreateResp.resultObject != null) {
            resultParams.setBankName(depositOrderCreateResp.resultObject.bankName);
            resultParams.setCardNo(depositOrderCreateResp.resultObject.cardNo);
        }
        final Intent intent = new Intent();
        intent.putExtra("payParams", resultParams);
        intent.setClass(this, SPMoneySuccessActivity.class);
        this.startActivityForResult(intent, 0);
    }

    @Override
    public void onFailure(final ErrorInfo errorInfo) {
        // Deposit errors are handled through ChargeTransferHelper with the current payParams.
        ChargeTransferHelper.handleResultError(this, this.payParams, errorInfo);
    }
    //--------------------------充值流程-------------------------------------- end

    //--------------------------提现流程---------------------------------------
    private void startWithdraw() {
        if (this.withdrawHandler == null) {
            this.withdrawHandler = new WithdrawConfirmPresenterImpl(this);
        }
        this.withdrawHandler.startWithdrawConfirm(this.payParams);
    }

    @Override
    public void onWithdrawConfirmSuccess(final SPDepositTransferWithdrawParams params, final SPWithdrawConfirmResp withdrawConfirmResp) {
        // Unlike deposit, no trade amount is set. Bank, card and fee are copied only when the
        // response has a result object, and the fee only when payParams holds one.
        AnalyticsReporter.reportWithdrawConfirm(this, withdrawConfirmResp);
        SPPayResultParams resultParams = new SPPayResultParams();
        resultParams.setGoodsInfo("提现");
        resultParams.setmOrderAmountOld(params.getmAmount());
        if (withdrawConfirmResp.getResultObject() != null) {
            //提现到成功页面
            resultParams.setBankName(withdrawConfirmResp.getResultObject().getBankName());
            resultParams.setCardNo(withdrawConfirmResp.getResultObject().getCardNo());

            if (params.getPaymentFee() != null) {
                //提现手续费
                resultParams.setWithDrawRateAmount(params.getPaymentFee());
            }
        }
        final Intent intent = new Intent();
        intent.putExtra("payParams", resultParams);
        intent.setClass(this, SPMoneySuccessActivity.class);
        this.startActivityForResult(intent, 0);
    }

    @Override
    public void onWithdrawConfirmFailure(final ErrorInfo errorInfo) {
        ChargeTransferHelper.handleResultError(this, this.payParams, errorInfo);
    }

    //--------------------------提现流程-------------------------------------- end

    //--------------------------转账流程-------------------------------------- begin
    private void startTransfer() {
        if (this.transferHandler == null) {
            this.transferHandler = new TransConfirmPresenterImpl(this);
        }
        this.transferHandler.startTransConfirm(this.payParams);
    }

    @Override
    public void onTransConfirmSuccess(final SPDepositTransferWithdrawParams params, final SPTransConfirm3Resp transConfirmResp) {
        // Bank name and card number come from payParams, which a bind-card flow may have filled;
        // the result code and message come from the confirm response.
        AnalyticsReporter.reportTransferConfirm(this, transConfirmResp);
        SPPayResultParams resultParams = new SPPayResultParams();
        resultParams.setGoodsInfo(getString(R.string.wifipay_transfer_title));
        resultParams.setmOrderAmountOld(params.getmAmount());
        resultParams.setTradeAmount(params.getmAmount());
        resultParams.setBankName(params.getBankName());
        resultParams.setCardNo(params.getCardNo());
        resultParams.loginName = params.getPayeeLoginName();
        resultParams.payeeName = params.getPayeeName();
        resultParams.remark = params.getMemo();
        resultParams.resultMsg = transConfirmResp.resultMessage;
        resultParams.resultCode = transConfirmResp.resultCode;
        final Intent intent = new Intent();
        intent.putExtra("payParams", resultParams);
        intent.setClass(this, SPMoneySuccessActivity.class);
        this.startActivityForResult(intent, 0);
    }

    @Override
    public void onTransConfirmFailure(final ErrorInfo errorInfo) {
        ChargeTransferHelper.handleResultError(this, this.payParams, errorInfo);
    }
    //--------------------------转账流程-------------------------------------- end

}
