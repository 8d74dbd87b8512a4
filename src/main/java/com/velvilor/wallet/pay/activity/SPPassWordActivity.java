/*
 * Shows a slide-up payment password panel for an order, reads the order, pre-pay and card data
 * from the launching Intent, picks the card to pay with or starts card binding, shows the amounts,
 * discounts and vouchers, and sends an auth-pay request through PayFlowHelper once the password is
 * entered. Most moves between steps go through one slide-down animation: the caller sets
 * animationAction just before starting it, and the shared listener acts on that value when the
 * slide ends (1 cancels, 3 submits, 4 opens the card selector, 5 opens the coupon selector). The
 * card and coupon selectors answer through onActivityResult with result codes 2 and 3. The price
 * display, card selection and request building all read and write the same fields, chiefly
 * payParams.chosenCard, selectedVoucher, actPayAmount, isPaidByDiscount and needBalanceTopUp. When
 * a payment-code auth object is present, only the merchant and amount are shown and a minimal
 * request is sent.
 */
package com.velvilor.wallet.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.MoneyUtils;
import com.velvilor.core.util.NumberUtils;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.imageloader.ImageLoader;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.widget.SPImageButton;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.home.code.response.SPPayCodeAuthResp;
import com.velvilor.wallet.pay.bean.SPStartPayParams;
import com.velvilor.wallet.pay.business.PayFlowCallback;
import com.velvilor.wallet.pay.pay.bean.BindCardListener;
import com.velvilor.wallet.pay.pay.bean.SPAuthPayRequest;
import com.velvilor.wallet.pay.pay.bean.SPCashierResultObject;
import com.velvilor.wallet.pay.pay.bean.SPDiscountDetails;
import com.velvilor.wallet.pay.pay.bean.SPVoucherBO;
import com.velvilor.wallet.pay.pay.payflow.CashierTracker;
import com.velvilor.wallet.pay.pay.payflow.PayFlowHelper;
import com.velvilor.wallet.pay.pay.respone.SPCashierRespone;
import com.velvilor.wallet.pay.pay.util.PayResultSender;
import com.velvilor.wallet.user.modifypassword.RetrievePwdPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:输入密码
 */
public class SPPassWordActivity extends BaseActivity implements View.OnClickListener,
        SPSafeKeyboard.KeyboardListener, SPSixInputBox.OnBoxClickListener, PayFlowCallback
        , BindCardListener, RetrievePwdPresenter.RetrieveCallback {

    /**
     * 抽屉动画结束后执行的行为标志位
     */
    private int animationAction = 0;
    private View cashierRootView; // 密码键盘界面根布局
    /**
     * Only this inner container is animated. The root's visibility is switched on its own, so
     * several methods check that the root is hidden before they slide the container back in.
     */
    private View cashierContainerView;
    private View cardContainerView;
    private TextView cardItemInfoText;
    private ImageView bankLogoView;
    private ImageView cardArrowView;
    private SPSafeKeyboard safeKeyboard;
    private SPSixInputBox safeInputBox;

    private TextView productNameText;
    private TextView productAmountText;

    /**
     * Stays null until onResult reports success and copies it from the keyboard. It is then placed
     * in the auth request.
     */
    private String payPassword;

    protected Animation slideUpAnim;
    protected Animation slideDownAnim;

    private FrameLayout bankLogoContainer;
    /**
     * True only from the start to the end of a cancel slide (action 1). onBackPressed uses it to
     * let a second back press during the slide fall through to the superclass.
     */
    private boolean isAnimatingOut;
    /**
     * Set while the card or coupon selector is open, so that onStart on the return does not replay
     * the slide-up. showChosenCard clears it.
     */
    private boolean isSelectingOther;
    /**
     * Comes from the isdefault extra. buildAndSubmitPay writes it into prePayInfo's result code as
     * the string true or false.
     */
    private boolean isDefaultOpen;
    /**
     * Balance from the sp_balance extra. It is passed through MoneyUtils.yuanToFen before being
     * compared with the integer order amounts.
     */
    private String balance;

    private TextView payTotalText;
    private TextView discountsText;
    private RelativeLayout discountsLayout;
    private RelativeLayout couponLayout;
    private TextView couponDiscountText;
    private TextView couponTitleText;

    //营销
    private boolean selectCouponIndex;
    private SPStartPayParams payParams;
    private SPCashierRespone prePayInfo;
    private PreOrderRespone preOrderInfo;
    private List<SPVoucherBO> vouchers;
    private SPVoucherBO selectedVoucher;//已选的优惠券
    private View couponLineView;
    private View discountLineView;
    /**
     * Amount due as last shown, kept as the server's integer string. Exactly the string 0 hides
     * the card row and sets isPaidByDiscount.
     */
    private String actPayAmount;
    /**
     * Recomputed whenever actPayAmount changes, and passed to buildAuthPayRequest.
     */
    private boolean isPaidByDiscount;
    /**
     * The same list object as payParams.cards. selectPayCard sorts it in place and may change its
     * first BALANCE entry.
     */
    private ArrayList<SPPayCard> payCards;
    private boolean isSecret;
    private View dividerView;
    /**
     * Set when a one-card order costs more than the balance. An action-5 slide end then skips the
     * coupon selector, because showPayDialog has already been opened instead.
     */
    private boolean needBalanceTopUp;
    private SPPayCodeAuthResp.ResultObject payCodeAuth; // a payment made with the payment code that asks for the password

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the password screen out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setTitleBarVisibility(View.GONE);
        // Fully transparent status bar, so the panel shows over the screen behind it.
        setStatusBarColor(SPPassWordActivity.this, Color.parseColor("#00000000"));
        setContentView(R.layout.wifipay_activity_password);
        initViews();
    }

    private void initViews() {
        //弹出acitivty动画
        overridePendingTransition(R.anim.wifipay_anim_up, 0);

        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.wifipay_anim_up);
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.wifipay_anim_down);

        cashierRootView = findViewById(R.id.wifipay_password_cashier_root);
        cashierContainerView = findViewById(R.id.wifipay_password_cashier_container);
        cardContainerView = findViewById(R.id.wifipay_password_card_container);
        cardItemInfoText = (TextView) findViewById(R.id.wifipay_card_item_info);
        bankLogoView = (ImageView) findViewById(R.id.wifipay_bank_logo);
        cardArrowView = (ImageView) findViewById(R.id.wifipay_card_item_arrow);
        safeKeyboard = (SPSafeKeyboard) findViewById(R.id.wifipay_password_keyboard);
        safeInputBox = (SPSixInputBox) findViewById(R.id.wifpay_password_safe_input);

        SPImageButton back = (SPImageButton) findViewById(R.id.wifipay_password_cashier_back);
        SPImageButton close = (SPImageButton) findViewById(R.id.wifipay_password_cashier_close);

        productNameText = (TextView) findViewById(R.id.wifipay_password_product_name);
        productAmountText = (TextView) findViewById(R.id.wifipay_password_product_amount);
        payTotalText = (TextView) findViewById(R.id.tv_pay_total);
        discountsText = (TextView) findViewById(R.id.tv_discounts);
        discountsLayout = (RelativeLayout) findViewById(R.id.rl_discounts);
        couponLayout = (RelativeLayout) findViewById(R.id.rl_coupon);
        couponDiscountText = (TextView) findViewById(R.id.tv_coupon_discounts);
        couponTitleText = (TextView) findViewById(R.id.tv_coupon_title);
        couponLineView = findViewById(R.id.tv_coupon_line);
        discountLineView = findViewById(R.id.tv_discount_line);
        TextView forgetPassword = (TextView) findViewById(R.id.wifipay_password_found);
        bankLogoContainer = (FrameLayout) findViewById(R.id.wifipay_bank_logo_container);
        dividerView = findViewById(R.id.wifipay_password_divider);

        back.setOnClickListener(this);
        close.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        cardContainerView.setOnClickListener(this);
        couponLayout.setOnClickListener(this);

        //注册键盘监听
        safeInputBox.setListener(this);
        safeKeyboard.setListener(this);

        // 设置动画
        slideDownAnim.setAnimationListener(animationListener);
        // Must run after every view is found, because it ends in updateView, which writes to those
        // views.
        readIntentParams();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, readIntentParams would read the old launching extras. Card choice and
        // pricing are then redone from the new ones.
        setIntent(intent);
        readIntentParams();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (safeKeyboard != null) {
                // Clears the keyboard on every start, so returning from another screen never shows
                // digits typed earlier.
                resetSafeKeyboard();
                safeKeyboard.init();
                // Returns from a selector are skipped here, since showChosenCard or
                // handleCouponResult slide the panel back in themselves.
                if (!isSelectingOther && cashierRootView.getVisibility() != View.VISIBLE) {
                    cashierRootView.setVisibility(View.VISIBLE);
                    cashierContainerView.startAnimation(slideUpAnim);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readIntentParams() {
        payParams = (SPStartPayParams) getIntent().getSerializableExtra("payParams");
        isDefaultOpen = getIntent().getBooleanExtra("isdefault", false);
        preOrderInfo = (PreOrderRespone) getIntent().getSerializableExtra("preOrderInfo");
        prePayInfo = (SPCashierRespone) getIntent().getSerializableExtra("prePayInfo");
        isSecret = getIntent().getBooleanExtra("isSecret", false);
        // Called with prePayInfo even when it is null, as it is for payment-code orders.
        CashierTracker.getInstance().recordOutTradeNo(this, prePayInfo);
        balance = getIntent().getStringExtra("sp_balance");
        payCodeAuth = (SPPayCodeAuthResp.ResultObject) getIntent().getSerializableExtra("AUTH_PAY_CODE");
        // Any payParams read above is thrown away here. updateView then returns early on this
        // path, so selectPayCard never reads the new object's cards.
        if (payCodeAuth != null) { // its cashier type, for the password retrieval
            payParams = new SPStartPayParams();
            payParams.type = getIntent().getStringExtra("PAYMENTCODE");
        }
        updateView();
    }

    /**
     * Handles the card returned by the selector. An entry whose desc equals the new-card text goes
     * to card binding. Otherwise that card, or the previous choice when the result is null, is
     * shown and the panel slides back up.
     */
    private void showChosenCard(SPPayCard card) {
        isSelectingOther = false;
        if (card != null && !TextUtils.isEmpty(card.desc) && card.desc.equals(getResources().getString(R.string.wifipay_new_card_pay_text))) {
            bindNewCard();
        } else {
            if (card != null) {
                payParams.chosenCard = card;
            }
            // bindCardView returns at once if there is still no card, leaving the row unchanged.
            bindCardView(this, payParams.chosenCard, cardItemInfoText, bankLogoContainer, bankLogoView);

            if (cashierRootView.getVisibility() != View.VISIBLE) {
                cashierRootView.setVisibility(View.VISIBLE);
                cashierContainerView.startAnimation(slideUpAnim);
            }
        }


    }

    /**
     * 绑卡
     */
    private void bindNewCard() {
        // Starts card binding with verification required. The merchant id and new_pay scene are
        // added only when pre-pay info exists.
        SPBindCardParam param = new SPBindCardParam();
        param.setBindcardVerify("bindcard_need_verify");
        if (prePayInfo != null) {
            param.setBindCardScene("new_pay");
            param.setMerchantId(prePayInfo.getResultObject().getMchId());
        }
        param.setBizCode("DEFAULT_PAY");
        Navigator.bindCard(this, param, new WalletCallbacks.ResultCallback() {
            @Override
            public void onResult(int status, String result, Map<String, Object> map) {
                // A success status without a BindCardResponse under KEY_CALLBACK_DATA does
                // nothing, and the panel stays as it was.
                if (status == 0) {
                    if (map != null && map.get("KEY_CALLBACK_DATA") instanceof BindCardResponse) {
                        try {
                            final BindCardResponse bindCardResponse = (BindCardResponse) map.get("KEY_CALLBACK_DATA");
                            submitBindCardPay(bindCardResponse);
                        } catch (Exception e) {
                            // If building or sending the payment throws, only the dialogs are
                            // cleared; no result is sent back.
                            clearDialogs();
                        }
                    }
                }
                //绑卡失败或取消
                else {
                    Map<String, String> map1 = new HashMap<String, String>();
                    map1.put("callback_number", "0023");
                    // A non-zero status reports cancel code -3 with callback number 0023, the same
                    // code a closed panel sends, but with its own number.
                    PayResultSender.sendResult(SPPassWordActivity.this, -3, "", map1);
                }
            }
        }, false);
    }

    /**
     * Chooses payParams.chosenCard. With exactly one card, the choice rests only on whether the
     * balance covers the amount due. If it does not, the top-up dialog opens and the panel slides
     * out with action 5. With several cards, the card is picked by seqNum and the default flag. If
     * no card results, the user is sent to card binding. For example, a balance that converts to
     * 1234 against an amount of 1500 gives 1500 > 1234, so a one-card order is sent to top-up.
     */
    private void selectPayCard() {
        //优先选择支付卡
        SPPayCard defaultCard = null;
        //应付金额
        String origOrderAmount = null;
        String actPaymentAmount = null;
        int actPayAmountInt = 0;
        List<SPDiscountDetails> discountDetailses = null;
        int balanceAmount = 0;
        //有营销信息时取营销后的金额判断余额是否可用
        if (prePayInfo != null && prePayInfo.getResultObject() != null) {
            discountDetailses = prePayInfo.getResultObject().getDiscountDetails();
            actPaymentAmount = prePayInfo.getResultObject().getActPaymentAmount();
        }
        //余额转换为分
        if (!TextUtils.isEmpty(balance)) {
            String cashString = MoneyUtils.yuanToFen(balance);
            if (NumberUtils.isLong(cashString)) {
                // A conversion that is not numeric leaves the balance at 0, so any positive amount
                // counts as not covered.
                balanceAmount = Integer.valueOf(cashString);
            } else {
                balanceAmount = 0;
            }
        } else {
            Logger2.log("PAY_COMMON_TAG", "");
        }
        if (payCards != null && payCards.size() == 1) {
            if (prePayInfo != null && prePayInfo.getResultObject() != null) {
                //优惠券处理
                if (selectedVoucher != null && prePayInfo.getResultObject().getVouchers().size() > 0) {
                    String actPayAmount = selectedVoucher.getActPayAmount();
                    if (TextUtils.isDigitsOnly(actPayAmount)) {
                        actPayAmountInt = Integer.valueOf(actPayAmount);
                        //应付金额大于余额
                        if (actPayAmountInt > balanceAmount) {
                            needBalanceTopUp = true;
                            //余额不可用则弹出去充值
                            animationAction = 5;
                            // The dialog opens before the slide starts. At the slide's end, action
                            // 5 with needBalanceTopUp set only hides the root.
                            PayFlowHelper.showPayDialog(this, payParams, preOrderInfo, vouchers, selectCouponIndex, this, prePayInfo);
                            cashierContainerView.startAnimation(slideDownAnim);
                            cashierContainerView.setVisibility(View.GONE);
                            return;
                        } else {
                            Logger2.log("PAY_COMMON_TAG", "\u5e94\u4ed8\u91d1\u989d\u5c0f\u4e8e\u4f59\u989d,\u4f59\u989d\u53ef\u7528");
                            defaultCard = payCards.get(0);
                            cardArrowView.setVisibility(View.VISIBLE);
                            cardContainerView.setEnabled(true);
                        }
                    } else {
                        // A voucher amount that is not all digits leaves defaultCard null, which
                        // later starts card binding.
                        defaultCard = null;
                        Logger2.log("PAY_COMMON_TAG", "");
                    }
                } else {//没有营销优惠信息
                    if (discountDetailses != null && discountDetailses.size() > 0) {
                        if (TextUtils.isDigitsOnly(actPaymentAmount)) {
                            actPayAmountInt = Integer.valueOf(actPaymentAmount);
                            //应付金额大于余额
                            if (actPayAmountInt > balanceAmount) {
                                needBalanceTopUp = true;
                                //余额不可用则弹出去充值
                                animationAction = 5;
                                // These two branches hide the root at once, unlike the voucher
                                // branch above, which waits for the slide to end.
                                cashierRootView.setVisibility(View.GONE);
                                PayFlowHelper.showPayDialog(this, payParams, preOrderInfo, vouchers, selectCouponIndex, this, prePayInfo);
                                cashierContainerView.startAnimation(slideDownAnim);
                                cashierContainerView.setVisibility(View.GONE);
                                return;
                            } else {
                                cardArrowView.setVisibility(View.VISIBLE);
                                cardContainerView.setEnabled(true);
                                defaultCard = payCards.get(0);
                            }
                        } else {
                            Logger2.log("PAY_COMMON_TAG", "");
                            defaultCard = null;
                        }
                    } else { //使用之前的金额

                        origOrderAmount = prePayInfo.getResultObject().getOrigOrderAmount();
                        if (TextUtils.isDigitsOnly(origOrderAmount)) {
                            actPayAmountInt = Integer.valueOf(origOrderAmount);
                            //应付金额大于余额
                            if (actPayAmountInt > balanceAmount) {
                                needBalanceTopUp = true;
                                //余额不可用则弹出去充值
                                animationAction = 5;
                                cashierRootView.setVisibility(View.GONE);
                                PayFlowHelper.showPayDialog(this, payParams, preOrderInfo, vouchers, selectCouponIndex, this, prePayInfo);
                                cashierContainerView.startAnimation(slideDownAnim);
                                cashierContainerView.setVisibility(View.GONE);
                                return;
                            } else {
                                defaultCard = payCards.get(0);
                                cardArrowView.setVisibility(View.VISIBLE);
                                cardContainerView.setEnabled(true);
                            }
                        } else {
                            defaultCard = null;
                            Logger2.log("PAY_COMMON_TAG", "");
                        }
                    }


                }
            } else {
                //使用之前的
                String productAmount = MoneyUtils.yuanToFen(payParams.productInfo.productAmount);
                // Without pre-pay info, the product amount from payParams, converted with
                // yuanToFen, is compared with the balance.
                long manCut = Integer.valueOf(productAmount).intValue();

                if (manCut > balanceAmount) {
                    needBalanceTopUp = true;
                    //余额不可用则弹出去充值
                    animationAction = 5;
                    PayFlowHelper.showPayDialog(this, payParams, preOrderInfo, vouchers, selectCouponIndex, this, prePayInfo);
                    cashierContainerView.startAnimation(slideDownAnim);
                    cashierContainerView.setVisibility(View.GONE);
                    return;
                } else {
                    Logger2.log("PAY_COMMON_TAG", "\u5e94\u4ed8\u91d1\u989d\u5c0f\u4e8e\u4f59\u989d,\u4f59\u989d\u53ef\u7528");
                    defaultCard = payCards.get(0);
                    cardArrowView.setVisibility(View.VISIBLE);
                    cardContainerView.setEnabled(true);
                }
            }
        } else {
            // manCut takes the last value that applies: origOrderAmount, then actPaymentAmount
            // when discount details exist, then the voucher's amount. A voucher therefore
            // overrides a discount, and a discount overrides the original amount.
            long manCut = 0;
            if (prePayInfo != null) {

                //使用改变过的金额
                origOrderAmount = prePayInfo.getResultObject().getOrigOrderAmount();
                if (TextUtils.isDigitsOnly(origOrderAmount)) {
                    actPayAmountInt = Integer.valueOf(origOrderAmount);
                    manCut = actPayAmountInt;
                } else {
                    manCut = 0;
                }
                //判空
                if (discountDetailses != null && discountDetailses.size() > 0) {
                    if (TextUtils.isDigitsOnly(actPaymentAmount)) {
                        actPayAmountInt = Integer.valueOf(actPaymentAmount);
                        manCut = actPayAmountInt;
                    }
                }

                if (selectedVoucher != null) {
                    //判空
                    String actPayAmount = selectedVoucher.getActPayAmount();
                    if (selectedVoucher != null && !TextUtils.isEmpty(actPayAmount)) {
                        if (TextUtils.isDigitsOnly(actPayAmount)) {
                            actPayAmountInt = Integer.valueOf(actPayAmount);
                            manCut = actPayAmountInt;
                        }
                    }
                }
                //余额不足时将第一个余额支付方式置为不可用
                if (manCut > balanceAmount && payCards != null) {
                    for (SPPayCard card : payCards) {
                        if (card.paymentType.equals("BALANCE")) {
                            card.enabled = "";
                            card.isDefault = "";
                            card.seqNum = 99;
                            break;
                        }
                    }
                }


            }


            if (payCards != null) {
                // 1、按seq_num排序
                Collections.sort(payCards, new Comparator<SPPayCard>() {
                    public int compare(SPPayCard o1, SPPayCard o2) {
                        // Sorts by ascending seqNum. Collections.sort is stable, so cards with
                        // equal numbers keep their list order.
                        return o1.seqNum - o2.seqNum;
                    }
                });
                // 2、取出seq_num最小，且enabled=true的银行卡
                for (SPPayCard card : payCards) {
                    // The first enabled card after sorting has the lowest seqNum among enabled
                    // cards.
                    if (card.isEnable()) {
                        defaultCard = card;
                        break;
                    }
                }
                // 3、如果有默认银行卡，且enabled=true，以默认银行卡为主
                for (SPPayCard card : payCards) {
                    if (card.isDefault() && card.isEnable()) {
                        defaultCard = card;
                        break;
                    }
                }
            }
            if (defaultCard != null && !defaultCard.isEnable()) {
                defaultCard = null;
            }
        }

        // The chosen card is shown and tracked under its paymentType. Without one, tracking
        // records newcard and binding starts.
        if (defaultCard != null) {
            payParams.chosenCard = defaultCard;
            bindCardView(this, payParams.chosenCard, cardItemInfoText, bankLogoContainer, bankLogoView);
            if (prePayInfo != null) {
                CashierTracker.getInstance().recordRealNameInput(this, prePayInfo, payParams.chosenCard.paymentType);
            }
        } else {
            if (prePayInfo != null) {
                CashierTracker.getInstance().recordRealNameInput(this, prePayInfo, "newcard");
            }
            bindNewCard();
        }
    }

    /**
     * Rebuilds the panel from the fields read from the Intent. On the payment-code path it shows
     * only the merchant and total. Otherwise it picks the default voucher before selectPayCard, so
     * card choice already uses the voucher price, and then draws the prices.
     */
    protected void updateView() {
        if (payCodeAuth != null) { // the payment code's order: its shop and amount; the code gives the way to pay
            productNameText.setText(payCodeAuth.getMerchantName());
            productAmountText.setText(MoneyUtils.formatAmount(payCodeAuth.getTotalFee()));
            cardContainerView.setVisibility(View.GONE);
            couponLayout.setVisibility(View.GONE);
            discountsLayout.setVisibility(View.GONE);
            return;
        }
        if (prePayInfo != null) {
            if (prePayInfo.getResultObject().isHasMarketing()) {
                vouchers = prePayInfo.getResultObject().getVouchers();
                selectedVoucher = PayFlowHelper.getDefaultVoucher(vouchers);
            }
        }
        cardContainerView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        // payCards and payParams.cards are the same list from here on, so the changes
        // selectPayCard makes to it are seen by both.
        payCards = payParams.cards;
        selectPayCard();
        refreshPriceView();
    }

    /**
     * Fills the name and amount rows. A positive discountAmount shows the discounted amount, the
     * original total and the first discount's name. Otherwise the product name and amount come
     * from payParams. A default voucher then replaces the shown amount, and an amount due of 0
     * hides card selection.
     */
    private void refreshPriceView() {
        if (prePayInfo != null && prePayInfo.getResultObject() != null) {
            SPCashierResultObject resultObject = prePayInfo.getResultObject();
            //营销总金额
            String discountAmount = resultObject.getDiscountAmount();
            // An empty or zero discount amount takes the no-marketing branch.
            if (!TextUtils.isEmpty(discountAmount) && Integer.parseInt(discountAmount) > 0) {
                //商品名称
                String body = resultObject.getBody();
                productNameText.setText(body);
                //应付
                actPayAmount = resultObject.getActPaymentAmount();
                String formatActPayAmount = MoneyUtils.formatAmount(actPayAmount);
                productAmountText.setText(String.format("", formatActPayAmount));
                discountsLayout.setVisibility(View.VISIBLE);
                //支付总金额
                String formatOrigOrderAmount = MoneyUtils.formatAmount(resultObject.getOrigOrderAmount());
                payTotalText.setText(String.format("", formatOrigOrderAmount));
                //营销名称
                if (resultObject.getDiscountDetails().size() > 0) {
                    List<SPDiscountDetails> discountDetails = resultObject.getDiscountDetails();
                    String discountName = discountDetails.get(0).getDiscountName();
                    String formatDiscountName = MoneyUtils.formatAmount(resultObject.getDiscountAmount());
                    discountsText.setText(String.format("", discountName, formatDiscountName));
                }
            } else { //没有营销信息
                if (payParams != null) {
                    SPStartPayParams.ProductInfo productInfo = payParams.productInfo;
                    //商品名称
                    if (!TextUtils.isEmpty(productInfo.productAccountName)) {
                        productNameText.setText(String.format("", productInfo.productAccountName, productInfo.productName));
                    } else {
                        productNameText.setText(productInfo.productName);
                    }
                    //应付金额
                    String origOrderAmount = prePayInfo.getResultObject().getOrigOrderAmount();
                    // The amount kept for payment is the server's original order amount, while the
                    // text shown uses the amount from payParams.
                    actPayAmount = origOrderAmount;
                    productAmountText.setText(String.format("", productInfo.origOrderAmount));
                    //实际优惠,支付
                    discountsLayout.setVisibility(View.GONE);
                }
            }
            // The default voucher is chosen again here. Each run of updateView, for example after
            // onNewIntent, replaces any voucher picked earlier.
            if (prePayInfo.getResultObject().isHasMarketing()) {
                vouchers = prePayInfo.getResultObject().getVouchers();
                //取默认优惠券
                selectedVoucher = PayFlowHelper.getDefaultVoucher(vouchers);
                //优惠券金额金额
                if (selectedVoucher != null) {
                    actPayAmount = selectedVoucher.getActPayAmount();
                    String formatActPayAmount = MoneyUtils.formatAmount(actPayAmount);
                    productAmountText.setText(String.format("", formatActPayAmount));
                    if (selectedVoucher != null) {
                        String title = selectedVoucher.getTitle();
                        couponTitleText.setText(title);
                        String reduceAmount = MoneyUtils.formatAmount(selectedVoucher.getReduceAmount());
                        couponDiscountText.setText(String.format("", reduceAmount));
                        couponLayout.setVisibility(View.VISIBLE);
                    }
                    discountsLayout.setVisibility(View.VISIBLE);
                    //支付总金额
                    String formatOrigOrderAmount = MoneyUtils.formatAmount(prePayInfo.getResultObject().getOrigOrderAmount());
                    payTotalText.setText(String.format("", formatOrigOrderAmount));
                }
            } else {
                couponLayout.setVisibility(View.GONE);
                couponLineView.setVisibility(View.GONE);
            }
            //0元直接支付隐藏银行卡选择
            if ("0".equals(actPayAmount)) {
                cardContainerView.setVisibility(View.GONE);
                isPaidByDiscount = true;
            } else {
                isPaidByDiscount = false;
            }
        }
    }

    /**
     * Opens the card list with request code 2. It passes the cards, the order type, the current
     * card's seqNum as the preselection, the amount and the balance. onActivityResult tells the
     * answer apart by its result code, 2.
     */
    private void openCardSelector() {
        isSelectingOther = true;
        Intent intent = new Intent(SPPassWordActivity.this, SPSelectCardActivity.class);
        intent.putExtra("card_list", payCards);
        if (payParams != null) {
            intent.putExtra("_transaction_type", payParams.type);
            if (payParams.chosenCard != null) {
                intent.putExtra("DEFAULT_PAY", payParams.chosenCard.seqNum);
            }
            if (payParams.productInfo != null) {
                intent.putExtra("_transaction_amount", payParams.productInfo.productAmount);
            }
            intent.putExtra("sp_balance", balance);
        }
        intent.putExtra("select_card_type", SPCashierType.CALLAPPPAY.getType());

        startActivityForResult(intent, 2);
    }

    /**
     * Opens the coupon list with request code 3. The voucher list and selectCouponIndex are
     * attached only when vouchers exist.
     */
    private void openCouponSelector() {
        isSelectingOther = true;
        Intent intent = new Intent(this, SPCouponActivity.class);
        if (vouchers != null && vouchers.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("coupon_list", (Serializable) vouchers);
            bundle.putBoolean("select_coupon_index", selectCouponIndex);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, 3);
    }

    /**
     * The one listener on slideDownAnim. Values of animationAction other than 1, 3, 4 and 5 do
     * nothing when the slide ends.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // Only a cancel clears the keyboard at the start of the slide. For action 3 the
            // password was already copied in onResult, before the slide began.
            if (animationAction == 1) {
                isAnimatingOut = true;
                resetSafeKeyboard();
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            switch (animationAction) {
                case 1:
                    isAnimatingOut = false;
                    // Reports the cancel and then hides the root, so no further slide can start on
                    // a visible panel.
                    reportCallbackAfterAnim();
                    cashierRootView.setVisibility(View.GONE);
                    break;
                case 3:
                    // Action 3 is set only after a successful password result, so the payment is
                    // sent only after the panel has fully slid out.
                    onPasswordVerified();
                    break;
                case 4:
                    cashierRootView.setVisibility(View.GONE);
                    openCardSelector();
                    break;
                case 5:
                    cashierRootView.setVisibility(View.GONE);
                    // needBalanceTopUp means selectPayCard or handleCouponResult has already
                    // opened the top-up dialog, so the coupon selector stays closed.
                    if (!needBalanceTopUp) {
                        openCouponSelector();
                    }

                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_password_card_container) {
            animateCardPanel();
        }
        if (v.getId() == R.id.wifipay_password_cashier_back) {
            // Event code 0 marks the panel's own back and close buttons; the system back key
            // reports 1.
            reportPasswordEvent("0");
            dismissCashier();
        }
        if (v.getId() == R.id.wifipay_password_cashier_close) {
            reportPasswordEvent("0");
            // Same outcome as dismissCashier: the order is closed and a cancel is reported once
            // the slide ends. Only the order of the close call and the animation differs.
            animationAction = 1;
            PayFlowHelper.closeOrder(prePayInfo);
            cashierContainerView.startAnimation(slideDownAnim);

        }
        if (v.getId() == R.id.wifipay_password_found) {
            openPasswordRecovery();
        }

        if (v.getId() == R.id.rl_coupon) {
            animateCouponPanel();

        }

    }

    /**
     * Cancel path shared by the back button and the system back key. The cancel result goes out
     * from the action-1 slide end through reportCallbackAfterAnim.
     */
    private void dismissCashier() {
        animationAction = 1;
        cashierContainerView.startAnimation(slideDownAnim);
        PayFlowHelper.closeOrder(prePayInfo);
    }

    @Override
    public void onBoxClick() {
        // Tapping the digit boxes brings the keyboard back after it has been hidden.
        safeKeyboard.show();
    }

    @Override
    public void onDelete(boolean deleteAll) {
        // deleteAll empties every box; otherwise only the last digit is removed.
        if (deleteAll) {
            safeInputBox.clearAll();
        } else {
            safeInputBox.delete();
        }
    }

    @Override
    public void onBackPressed() {
        reportPasswordEvent("1");
        // The first back press starts the cancel slide. A press while that slide runs goes to the
        // superclass handling instead.
        if (!isAnimatingOut) {
            dismissCashier();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onInputChanged() {
        // The box is told only that one more digit was typed. The digits stay in the keyboard and
        // are read later with getPassword.
        safeInputBox.append();
    }

    /**
     * Outcome of password entry. On success the password is copied and the panel slides out with
     * action 3, which leads to buildAndSubmitPay. On failure it reports error 8004, shows an error
     * dialog and resets the keyboard for another try.
     */
    @Override
    public void onResult(boolean result, String resultCode, String resultMsg) {
        clearDialogs();
        reportPayResult(resultCode, resultMsg);
        if (result) {
            // 关闭键盘
            payPassword = safeKeyboard.getPassword();
            animationAction = 3;
            cashierContainerView.startAnimation(slideDownAnim);
        } else {
            AnalyticsReporter.reportResponse(this, EventNames.commonWalletError, "8004", String.format("pay(%b): ResultCode =%s,resultMsg=%s", DeviceInfo2.getInstance().hasFeature(""), resultCode, resultMsg));
            //密码加密失败提示
            showNoSpaceConfirm(ResourceUtils.getString(R.string.wifipay_pwd_crypto_error));
            resetSafeKeyboard();
        }
    }

    /**
     * 上报密码加密结果
     */
    private void reportPayResult(String errorCode, String errorDesc) {
        CashierTracker.getInstance().reportPayResult(this, payParams, prePayInfo, preOrderInfo, errorCode, errorDesc);
    }

    @Override
    public void onInputComplete() {
        dismissLoadingDialog();
    }

    /**
     * Sends the function-key call with true, then re-initialises the keyboard. It is used wherever
     * password entry must start over.
     */
    private void resetSafeKeyboard() {
        if (safeKeyboard != null) {
            safeKeyboard.onFunctionKey(true);
            safeKeyboard.init();
        }
    }

    //关闭动画结束后回调支付取消
    private void reportCallbackAfterAnim() {
        // Posting delays the cancel result until the animation callback has returned.
        new Handler().post(new Runnable() {
            public void run() {
                Logger2.log("PAY_COMMON_TAG", "");
                Map<String, String> map = new HashMap<String, String>();
                map.put("callback_number", "0024");
                PayResultSender.sendResult(SPPassWordActivity.this, -3, "", map);

            }
        });
    }

    /**
     * Runs when the action-3 slide ends. It hides the panel and any loading view, then sends the
     * payment.
     */
    private void onPasswordVerified() {
        cashierRootView.setVisibility(View.GONE);
        //隐藏弹窗
        hideLoading();
        buildAndSubmitPay();
    }

    /**
     * 创建验证支付
     */
    private void buildAndSubmitPay() {
        // The payment-code order sends only its trade number and the password, with null pre-pay
        // and pre-order info.
        if (payCodeAuth != null) { // the payment code's order, paid with the password typed
            SPAuthPayRequest request = new SPAuthPayRequest();
            request.setOutTradeNo(payCodeAuth.getOutTradeNo());
            request.setPayPwd(payPassword);
            PayFlowHelper.submitAuthPay(this, null, request, null, this);
            return;
        }
        // The request is built from the current card, voucher and isPaidByDiscount, so these must
        // already reflect the user's last choice.
        SPAuthPayRequest authPayRequest = PayFlowHelper.buildAuthPayRequest(prePayInfo, preOrderInfo, payParams, payPassword, selectedVoucher, isPaidByDiscount);
        if (isSecret) {
            // A password-free order also asks for the password-free contract to be signed with
            // this payment.
            authPayRequest.setSignWithoutPayPwdContract(true);
        }
        // The default-open flag reaches the pay flow inside prePayInfo's result code. prePayInfo
        // must be non-null on this path.
        if (isDefaultOpen) {
            prePayInfo.setResultCode("true");
        } else {
            prePayInfo.setResultCode("false");
        }
        // payParams is replaced by the filled copy before submitting. Later reads, such as
        // reportPasswordEvent, see that copy.
        payParams = PayFlowHelper.fillPayParams(prePayInfo, payPassword, payParams, authPayRequest);
        CashierTracker.getInstance().reportAuthPay(this, authPayRequest, prePayInfo);
        PayFlowHelper.submitAuthPay(SPPassWordActivity.this, prePayInfo, authPayRequest, preOrderInfo, SPPassWordActivity.this);
    }

    @Override
    public void onReInputPassword() {
        resetSafeKeyboard();
        cashierRootView.setVisibility(View.VISIBLE);
        cashierContainerView.startAnimation(slideUpAnim);
    }

    /**
     * 密码找回
     */
    private void openPasswordRecovery() {
        // For payment-code orders, payParams.type is the one set in readIntentParams, so retrieval
        // always has a type to read.
        new RetrievePwdPresenter(this, this, payParams.type).start();
    }

    /**
     * 密码找回成功后回调
     */
    @Override
    public void onRetrieveDone() {
        // After password retrieval, every type except CALLAPPPAY closes the flow; CALLAPPPAY
        // leaves the panel open.
        if (!payParams.type.equals(SPCashierType.CALLAPPPAY.getType())) {
            finishPay();
        }
    }

    /**
     * 关闭当前流程
     */
    private void finishPay() {
        clearDialogs();
        finish();
    }

    private void animateCardPanel() {
        animationAction = 4;
        cashierContainerView.startAnimation(slideDownAnim);
    }

    private void animateCouponPanel() {
        animationAction = 5;
        cashierContainerView.startAnimation(slideDownAnim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.log("PAY_COMMON_TAG", "PassWordActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Both selectors must answer with an Intent when they use these result codes, because data
        // is read before its extras are checked.
        if (resultCode == 2 && data.getExtras() != null) {
            Logger2.log("PAY_COMMON_TAG", "resultCode == Constants.REQUEST_CODE_SELECT_CARD");
            SPPayCard card = (SPPayCard) data.getExtras().getSerializable("card_current");
            showChosenCard(card);
        } else if (resultCode == 3 && data.getExtras() != null) {
            handleCouponResult(data);
        }
    }

    @Override
    public void onDestroy() {
        // Dialogs are cleared before the superclass tears down the window.
        clearDialogs();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * input password suc or cancel;
     */
    public void reportPasswordEvent(String eventCode) {
        // The payment type is null when no card has been chosen, for example on the payment-code
        // path.
        String mPaymentType = null;
        if (payParams != null) {
            if (payParams.chosenCard != null) {
                mPaymentType = payParams.chosenCard.paymentType;
            }
        }
        CashierTracker.getInstance().reportPasswordInput(this, prePayInfo, preOrderInfo, safeInputBox, "wallet_RealNameInputPwd", mPaymentType, eventCode);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Applies what the coupon selector returned. When the flag is set, the order is priced without
     * a voucher: from the discounted amount if the discount is positive, else from the original
     * amount. Otherwise the default voucher of the returned list sets the amount. The card row
     * then follows the 0 rule, and the balance check runs again.
     */
    private void handleCouponResult(Intent data) {
        vouchers = (List<SPVoucherBO>) data.getExtras().getSerializable("select_coupon");
        selectCouponIndex = data.getExtras().getBoolean("select_coupon_index");
        selectedVoucher = PayFlowHelper.getDefaultVoucher(vouchers);
        if (cashierRootView.getVisibility() != View.VISIBLE) {
            cashierRootView.setVisibility(View.VISIBLE);
            cashierContainerView.startAnimation(slideUpAnim);
        }
        if (selectCouponIndex) {
            if (prePayInfo != null && !TextUtils.isEmpty(prePayInfo.getResultObject().getDiscountAmount())
                    && Integer.parseInt(prePayInfo.getResultObject().getDiscountAmount()) > 0) {
                // A positive discount makes the discounted amount the amount due; otherwise the
                // original order amount is used.
                actPayAmount = prePayInfo.getResultObject().getActPaymentAmount();
            } else {
                if (payParams != null && payParams.productInfo != null) {
                    try {
                        String origOrderAmount = prePayInfo.getResultObject().getOrigOrderAmount();
                        actPayAmount = origOrderAmount;
                    } catch (NumberFormatException e) {
                    }
                }
            }
            couponTitleText.setText("");
            // With no voucher chosen, the count of available vouchers is shown in place of a
            // reduction.
            couponDiscountText.setText(vouchers.size() + "");
            if (vouchers != null) {
                CashierTracker.getInstance().reportCardInfo(this, "freeSecret", "\u6ca1\u6709\u9009\u62e9\u4f18\u60e0\u5238", String.valueOf(vouchers.size()));
            }
            if ("0".equals(actPayAmount)) {
                cardContainerView.setVisibility(View.GONE);
                isPaidByDiscount = true;
            } else {
                cardContainerView.setVisibility(View.VISIBLE);
                isPaidByDiscount = false;
            }
            String fromatActPayAmount = MoneyUtils.formatAmount(actPayAmount);
            productAmountText.setText(String.format("", fromatActPayAmount));
        } else {
            if (selectedVoucher != null) {
                // The returned list's default voucher becomes selectedVoucher, so
                // buildAuthPayRequest and submitBindCardPay send its id.
                actPayAmount = selectedVoucher.getActPayAmount();
                couponTitleText.setText(selectedVoucher.getTitle());
                couponDiscountText.setVisibility(View.VISIBLE);
                couponDiscountText.setText(String.format("", MoneyUtils.formatAmount(selectedVoucher.getReduceAmount())));
            }
            if ("0".equals(actPayAmount)) {
                cardContainerView.setVisibility(View.GONE);
                isPaidByDiscount = true;
            } else {
                isPaidByDiscount = false;
                cardContainerView.setVisibility(View.VISIBLE);
            }
            if (vouchers != null) {
                CashierTracker.getInstance().reportCardInfo(this, "freeSecret", selectedVoucher.getVoucherId(), String.valueOf(vouchers.size()));
            }
            String discount = MoneyUtils.formatAmount(actPayAmount);
            productAmountText.setText(String.format("", discount));
        }
        if (TextUtils.isDigitsOnly(actPayAmount)) {
            if (payCards != null && payCards.size() == 1) {
                //余额进行判断
                if (!TextUtils.isEmpty(balance)) {
                    String cashString = MoneyUtils.yuanToFen(balance);
                    // For example, a balance that converts to 500 against an amount of 800 goes to
                    // top-up. animationAction is not set here, so the end of this slide runs
                    // whatever action was set last. After the coupon panel that is 5, which with
                    // needBalanceTopUp set only hides the root.
                    if (Integer.valueOf(cashString) >= Integer.valueOf(actPayAmount)) {
                        needBalanceTopUp = false;
                    } else {
                        needBalanceTopUp = true;
                        cashierContainerView.startAnimation(slideDownAnim);
                        PayFlowHelper.showPayDialog(this, payParams, preOrderInfo, vouchers, selectCouponIndex, this, prePayInfo);
                    }
                } else {
                    needBalanceTopUp = false;
                }
            } else {
                // With several cards, the full selection runs again, which may disable the balance
                // entry or switch the card.
                selectPayCard();
            }


        } else {
            // An amount that is not all digits clears any earlier top-up need.
            needBalanceTopUp = false;
        }
    }

    /***
     * 显示支付卡信息
     */
    private void bindCardView(final Activity activity, final SPPayCard card, TextView cardNameTextView, FrameLayout bankIconContainer, ImageView bankIcon) {
        if (card == null) {
            return;
        }
        if (TextUtils.equals(card.getType(), "NEW_CARD")) {
            bankIconContainer.setVisibility(View.GONE);
        } else {

            bankIconContainer.setVisibility(View.VISIBLE);
            if (TextUtils.equals(card.getType(), "BALANCE")) {
                bankIcon.setVisibility(View.GONE);
                bankIconContainer.setBackgroundResource(R.drawable.wifipay_select_card_change);
            } else {
                bankIcon.setVisibility(View.VISIBLE);
                String logoUrl = !TextUtils.isEmpty(card.bankCode)
                        ? "http://images.example/bank_pic/" + card.bankCode.toLowerCase() + "/log/log.png"
                        : "";
                ImageLoader.getInstance().loadWithPlaceholder(logoUrl, bankIcon, R.drawable.wifipay_banklogo_default, 0);
                bankIconContainer.setBackgroundResource(R.drawable.wifipay_select_card_bg);
            }
        }
        cardNameTextView.setText(card.getName(balance));
    }

    @Override
    public void onBindCardResult(BindCardResponse bindCardResponse) {
        submitBindCardPay(bindCardResponse);
    }

    /**
     * Builds the request for paying with a freshly bound card. It carries the first coupon
     * detail's id, the trade number, the prepay and merchant ids, and the selected voucher, with
     * password-free signing off and payment type CONVENIENCE.
     */
    private void submitBindCardPay(BindCardResponse bindCardResponse) {
        dismissLoadingDialog();
        SPAuthPayRequest authPayRequest = new SPAuthPayRequest();
        if (prePayInfo != null && prePayInfo.getResultObject() != null) {
            //优惠券
            if (prePayInfo.getResultObject().getCouponDetails() != null && prePayInfo.getResultObject().getCouponDetails().size() > 0
                    && prePayInfo.getResultObject().getCouponDetails().get(0) != null) {
                authPayRequest.setCouponId(prePayInfo.getResultObject().getCouponDetails().get(0).getCouponId());
            }
            authPayRequest.setOutTradeNo(prePayInfo.getResultObject().getOutTradeNo());
        }
        if (preOrderInfo != null) {
            authPayRequest.setPrepayId(preOrderInfo.getPrepayId());
            authPayRequest.setMchId(preOrderInfo.getMchId());
        }
        if (selectedVoucher != null) {
            authPayRequest.setVoucherId(selectedVoucher.getVoucherId());
        }
        // The password and agreement number are set only when the binding response holds a sign
        // result.
        if (bindCardResponse != null && bindCardResponse.getBindCardDoSignResp() != null) {
            authPayRequest.setPayPwd(bindCardResponse.getPwd());
            authPayRequest.setAgreementNo(bindCardResponse.getBindCardDoSignResp().resultObject.agreementNo);
        }
        //密码支付产品
        authPayRequest.setSignWithoutPayPwdContract(false);
        authPayRequest.setPaymentType("CONVENIENCE");
        PayFlowHelper.submitAuthPay(SPPassWordActivity.this, prePayInfo, authPayRequest, preOrderInfo, SPPassWordActivity.this);
    }
}
