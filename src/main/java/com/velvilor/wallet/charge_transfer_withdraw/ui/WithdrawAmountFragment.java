/*
 * Drives the withdraw-to-bank-card screen, from typing an amount to opening the success screen.
 * onStart asks a presenter for the account's withdraw info; onHomeInfoLoaded keeps that response
 * in homeInfo, filters its payment tools into cardList and picks a default card. As the user
 * types, afterTextChanged formats the amount and checks it against the available balance, which
 * enables or disables Next. Next builds withdrawParams and passes this fragment to
 * ChargeTransferHelper.checkDigitPwdStatus. From there, showBankInfo, showSmsCode, showPayPassword
 * and onActivityResult lead to card binding or a pre-withdraw request, then to password checking
 * or withdraw confirmation, all sharing withdrawParams, selectedCard and mAmount.
 */
package com.velvilor.wallet.charge_transfer_withdraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.util.NumberUtils;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.bean.SPPayResultParams;
import com.velvilor.wallet.bizbase.config.AppConstants;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.view.HomeCztCallback;
import com.velvilor.wallet.charge_transfer_withdraw.g.PreWithdrawCallback;
import com.velvilor.wallet.charge_transfer_withdraw.g.WithdrawConfirmCallback;
import com.velvilor.wallet.charge_transfer_withdraw.helper.ChargeTransferHelper;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.BindCardPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.BindCardPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.ChargeCardPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.ChargeCardPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.HomeCztInfoPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.HomeCztInfoPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.PreWithdrawPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.PreWithdrawPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.WithdrawConfirmPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.WithdrawConfirmPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPPreWithdrawResp;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPWithdrawConfirmResp;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.utils.AmountInputFormatter;
import com.velvilor.wallet.framework.utils.KeyboardLayoutHelper;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPButton;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyBoardFlag;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyboardView;
import com.velvilor.wallet.home.advert.cache.AdvertCache;
import com.velvilor.wallet.home.advert.widget.SPMarqueeTextView;
import com.velvilor.wallet.home.setting.SPValidatorIDCardActivity;
import com.velvilor.wallet.user.activity.realname.activity.SPUploadIDCardActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the text, click and touch listeners and the presenter callback interfaces, so each
 * presenter created here reports its results back to this fragment.
 */
public class WithdrawAmountFragment extends BaseFragment implements
        TextWatcher,
        View.OnClickListener,
        View.OnTouchListener,
        PreWithdrawCallback,
        HomeCztCallback,
        WithdrawConfirmCallback {
    public String type;
    private EditText amountInput;
    private SPButton nextButton;
    private View cardItemView;
    private TextView cardItemInfoText;
    private TextView balanceText;
    private TextView amountExplainText;
    private ScrollView scrollView;
    private KeyboardLayoutHelper scrollHelper;
    private View bottomSpaceView;
    /**
     * Amount string used for the withdrawal: the formatter's output after each edit, or the raw
     * balance after the "all" link is tapped; it is copied into withdrawParams on submit and again
     * after a verified card binding.
     */
    private String mAmount;
    /**
     * Latest withdraw info response; it stays null until the first load finishes, which is why
     * most reads below check it and its resultObject first.
     */
    private SPHomeCztInfoResp homeInfo;
    private TextView poundageText;
    private String poundageTemplate;
    /**
     * Re-armed by each showTrueAmount call and cleared after the over-balance toast. Example: with
     * a 100 balance, typing 150 and then 200 shows the toast once; it shows again only after the
     * amount drops back within the balance.
     */
    private boolean warningShown = false;
    /**
     * Created in onViewCreated and queried on every onStart.
     */
    private HomeCztInfoPresenter withdrawPresenter;
    private SPVirtualKeyboardView virtualKeyboard;
    /**
     * Withdraw-capable cards left by filterWithdrawCards; null until info loads, and passed to the
     * card selector as is.
     */
    private List<SPPayCard> cardList;
    /**
     * Set to the helper's default card on each info load and replaced by the selector's result
     * code 2.
     */
    private SPPayCard selectedCard;
    /**
     * Built fresh on each Next tap and then filled in by the binding and pre-withdraw callbacks;
     * those callbacks rely on submitWithdraw having run first.
     */
    private SPDepositTransferWithdrawParams withdrawParams;
    /**
     * This and the next three presenters are created lazily on first use and released in onDestroy
     * only if they exist.
     */
    private ChargeCardPresenter bindCardHandler;
    private PreWithdrawPresenter paymentFlowPresenter;
    private WithdrawConfirmPresenter preWithdrawHandler;
    private BindCardPresenter noVerifyHandler;
    private TextView marqueeCloseView;
    private SPMarqueeTextView marqueeTextView;
    private RelativeLayout marqueeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call's return value is discarded; the returned view comes from inflateLayout.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflateLayout(R.layout.wifipay_fragment_withdraw_amount_input);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        amountInput = (EditText) view.findViewById(R.id.wifipay_input_amount);
        nextButton = (SPButton) view.findViewById(R.id.wifipay_btn_next);
        ButtonThemer.applyButtonTheme(nextButton);                                               //设置主题颜色
        ButtonThemer.applyTextColor(nextButton);                                                 //设置主题颜色
        cardItemView = view.findViewById(R.id.wifipay_card_item);
        cardItemInfoText = (TextView) view.findViewById(R.id.wifipay_card_item_info);
        balanceText = (TextView) view.findViewById(R.id.wifipay_withdraw_balance);
        poundageText = (TextView) view.findViewById(R.id.wifipay_withdraw_card_poundage);
        amountExplainText = (TextView) view.findViewById(R.id.wifipay_amount_explain);
        scrollView = (ScrollView) view.findViewById(R.id.wifipay_transfer_scroll_view);
        bottomSpaceView = view.findViewById(R.id.wifipay_transfer_bottom_space);

        marqueeTextView = (SPMarqueeTextView) view.findViewById(R.id.wifipay_home_marqueeTextView);
        marqueeLayout = (RelativeLayout) view.findViewById(R.id.rl_Marquee);//跑马灯的布局文件
        marqueeCloseView = (TextView) view.findViewById(R.id.tv_close);//关闭

        // Must exist before any touch on the amount field, because onTouch sizes and scrolls the
        // layout through it.
        scrollHelper = new KeyboardLayoutHelper(getBaseActivity());
        type = "T0";
        // Every text change, including setText from the "all" link, runs afterTextChanged and the
        // balance check.
        amountInput.addTextChangedListener(this);
        amountInput.setOnTouchListener(this);
        cardItemView.setOnClickListener(this);
        // Next stays disabled until showTrueAmount sees a positive amount that is within the
        // balance.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        amountExplainText.setOnClickListener(this);
        virtualKeyboard = (SPVirtualKeyboardView) view.findViewById(R.id.wifipay_bottom_virtual_keyboard);
        // The field takes input only from the in-app keyboard, which starts hidden and appears on
        // the first touch.
        virtualKeyboard.setNotUseSystemKeyBoard(amountInput);
        virtualKeyboard.hideKeyboard();
        // The template's "[bankName]" placeholder is replaced with the selected card's description
        // in updateView.
        poundageTemplate = getActivity().getString(R.string.wifipay_withdraw_account_poundage);
        withdrawPresenter = new HomeCztInfoPresenterImpl(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 初始化，加载数据
        if (withdrawPresenter != null) {
            // Runs on every start, so coming back from another screen reloads the balance and
            // cards; when the response arrives, updateView resets selectedCard to the default.
            withdrawPresenter.queryCztInfo("withdraw");
        }
        balanceText.setVisibility(View.VISIBLE);
        amountExplainText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (withdrawPresenter != null) {
            withdrawPresenter.onDestroy();
        }
        if (bindCardHandler != null) {
            bindCardHandler.onDestroy();
        }
        if (preWithdrawHandler != null) {
            preWithdrawHandler.onDestroy();
        }
        if (noVerifyHandler != null) {
            noVerifyHandler.onDestroy();
        }
        if (paymentFlowPresenter != null) {
            paymentFlowPresenter.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        // Handles three views by id: the card row opens the selector, Next submits, and the
        // explain text fills in the full balance.
        if (v.getId() == R.id.wifipay_card_item) {
            showCardSelector();
        } else if (v.getId() == R.id.wifipay_btn_next) {
            // Submits first, then hides the in-app keyboard if it is showing.
            submitWithdraw();
            if (virtualKeyboard.getVisibility() != View.GONE) {
                virtualKeyboard.hideKeyboard();
            }
        } else if (v.getId() == R.id.wifipay_amount_explain) {
            // Does nothing until the balance is known. setText runs afterTextChanged, which sets
            // mAmount to the formatted value, and then the next line overwrites it with the raw
            // balance string.
            if (homeInfo != null && homeInfo.resultObject != null && homeInfo.resultObject.availableBalance != null) {
                amountInput.setText(homeInfo.resultObject.availableBalance);
                mAmount = homeInfo.resultObject.availableBalance;
                // Puts the cursor after the filled-in balance, so further keys append to it.
                moveCursorToEnd(amountInput);
            }
        }
    }

    private void showCardSelector() {
        // The selector's answer arrives in onActivityResult with request code 0.
        Intent mIntentCard = new Intent(getBaseActivity(), SPDepositSelectCardActivity.class);
        mIntentCard.putExtra("card_list", (Serializable) cardList);
        if (selectedCard != null) {
            // The current card's seqNum tells the selector which entry to mark as the default.
            mIntentCard.putExtra("DEFAULT_PAY", selectedCard.seqNum);
        }
        mIntentCard.putExtra("select_card_type", SPCashierType.WITHDRAW.getType());
        // The balance is passed only when it is known and non-empty.
        if (homeInfo != null && homeInfo.resultObject != null && !TextUtils.isEmpty(homeInfo.resultObject.availableBalance)) {
            mIntentCard.putExtra("sp_balance", homeInfo.resultObject.availableBalance);
        }
        startActivityForResult(mIntentCard, 0);
    }

    private void submitWithdraw() {
        // A frozen account stops here with a dialog, and no params are built. Both buttons close
        // the screen; the resolve button also opens the self-appeal page. Any "|" in the server
        // message becomes a full-width comma.
        if (homeInfo != null && homeInfo.resultObject != null && homeInfo.resultObject.isFreeze) {
            getBaseActivity().showCancelableDialog(null, homeInfo.resultMessage.replace("|", "，"), getString(R.string.wifipay_to_solve), new AlertDialog2.NegativeListener() {
                @Override
                public void onNegative() {
                    getActivity().finish();
                    BrowserLauncher.openBrowser(getActivity(), AppConstants.selfAppealUrl);
                }
            }, getString(R.string.wifipay_common_cancel), new AlertDialog2.PositiveListener() {
                @Override
                public void onPositive() {
                    getActivity().finish();
                }
            }, false);
            return;
        }
        // A new object on every tap, so values from an earlier pre-withdraw attempt do not carry
        // over.
        withdrawParams = new SPDepositTransferWithdrawParams();
        withdrawParams.setType(SPCashierType.WITHDRAW.getType());
        withdrawParams.setPayCard(selectedCard);
        withdrawParams.setmAmount(mAmount);
        withdrawParams.setBusinessName("提现");
        withdrawParams.setPaymentDate("T0");
        // The member id is set only when user info is available; onBindCardResult sets it again
        // without this check.
        if (ServiceManager.getInstance().getAuthService().getUserInfo() != null) {
            withdrawParams.setMemberId(ServiceManager.getInstance().getAuthService().getUserInfo().getMemberId());
        }
        // The flow continues only through the callbacks this fragment implements.
        ChargeTransferHelper.checkDigitPwdStatus(homeInfo, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every keystroke; the formatter gets the field and the button and returns the
        // normalized amount.
        mAmount = AmountInputFormatter.formatAmountInput(amountInput, s.toString(), nextButton);
        refreshAmountState(mAmount);
    }

    /**
     * 刷新金额状态
     *
     * @param amount 金额
     */
    private void refreshAmountState(String amount) {
        // Resets visibility first, because showAmountTooLarge hides the explain link.
        balanceText.setVisibility(View.VISIBLE);
        amountExplainText.setVisibility(View.VISIBLE);
        if (homeInfo != null && homeInfo.resultObject != null && homeInfo.resultObject.availableBalance != null) {
            // A positive result from compareVersions is treated as the amount exceeding the
            // balance. Example: balance "100.00" and input "150" show the red warning and disable
            // Next.
            if (NumberUtils.compareVersions(amount, homeInfo.resultObject.availableBalance) > 0) {
                //输入金额超过户内余额，提示错误信息
                showAmountTooLarge();
            } else if (NumberUtils.compareVersions(amount, homeInfo.resultObject.availableBalance) <= 0 && !TextUtils.isEmpty(amount) && Float.valueOf(amount) > 0) {
                //正常情况
                showTrueAmount(homeInfo.resultObject.availableBalance);
            }
        }
    }

    /**
     * 光标移动到最后位置
     *
     * @param editText EditText
     */
    private void moveCursorToEnd(EditText editText) {
        // The cursor is moved only when the text is non-empty.
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            editText.setSelection(editText.getText().length());
        }
    }

    //当输入的金额大时显示提示，并设置按钮不可点击
    private void showAmountTooLarge() {
        // The balance line turns red with the warning text, the "all" link hides, and Next is
        // disabled.
        String warningInsufficientBalance = getActivity().getString(R.string.wifipay_withdraw_input_warning);
        balanceText.setVisibility(View.VISIBLE);
        balanceText.setTextColor(ResourceUtils.getColor(R.color.wifipay_color_ff0101));
        balanceText.setText(warningInsufficientBalance);
        amountExplainText.setVisibility(View.GONE);
        nextButton.setEnabled(false);                                                           //输入金额超过余额后，按钮不可点击
        ButtonThemer.applyTextColor(nextButton);
        // Shows the toast only if a within-balance display came after the last toast; see
        // warningShown.
        if (warningShown) {
            showToast(com.velvilor.core.app.AppContext.getInstance().getApplication()
                    .getString(R.string.wifipay_withdraw_amount_surpass));
            warningShown = false;
        }
    }

    //显示余额并显示按钮的状态
    private void showTrueAmount(String availableBalance) {
        // Writes the balance text using the given value, but enables Next based on the mAmount
        // field. So when this runs on the first load, before anything is typed, Next stays
        // disabled.
        balanceText.setVisibility(View.VISIBLE);
        String currentAvailableBalance = ResourceUtils.getString(R.string.wifipay_withdraw_true_amount, availableBalance);
        balanceText.setText(currentAvailableBalance);
        balanceText.setTextColor(ResourceUtils.getColor(R.color.wifipay_color_999999));
        // Re-arms the over-balance toast.
        warningShown = true;
        amountExplainText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mAmount) && Float.valueOf(mAmount) > 0) {
            nextButton.setEnabled(true);                                                        //输入的金额正常后，下一步按钮可以点击
        } else {
            nextButton.setEnabled(false);
        }
        ButtonThemer.applyTextColor(nextButton);
    }

    //键盘修改
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger-up sets things up. The method returns true for every event, so the
        // EditText's own touch handling never runs.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            amountInput.setFocusable(true);
            amountInput.setFocusableInTouchMode(true);
            amountInput.requestFocus();
            virtualKeyboard.setVisibility(View.VISIBLE);
            // Attaches the in-app keyboard in decimal mode to the focused amount field.
            virtualKeyboard.attachEditText(amountInput, SPVirtualKeyBoardFlag.DECIMAL);
            // The keyboard height is computed with an offset equal to the negated sum of two
            // dimension resources plus 10.
            scrollHelper.computeKeyboardHeight(-(getResources().getDimensionPixelOffset(R.dimen.wifipay_xxh_space_30px)
                    + getResources().getDimensionPixelOffset(R.dimen.wifipay_font_size_34_px) + 10));
            // Gives the bottom spacer the keyboard's height so the content can scroll above it,
            // then binds the keyboard and scrolls smoothly after a delay.
            scrollHelper.setViewHeight(bottomSpaceView, scrollHelper.getKeyboardHeight());
            scrollHelper.bindKeyboard(virtualKeyboard, scrollView, scrollHelper.getKeyboardHeight());
            scrollHelper.smoothScrollDelayed(scrollView,
                    scrollHelper.getKeyboardHeight());
        }
        return true;
    }

    //获取个人首页的信息
    @Override
    public void onHomeInfoLoaded(SPHomeCztInfoResp response) {
        // Keeps the response for the balance checks, the card selector and submit.
        homeInfo = response;
        // The payment tool items are filtered in place, and the result is kept as cardList.
        cardList = filterWithdrawCards(homeInfo.resultObject.paymentTool.getItems());
        updateView();
    }

    //认证过期的身份证的显示
    private void updateView() {
        // The default card comes from the filtered list; its description, when present, fills the
        // fee text.
        selectedCard = ChargeTransferHelper.selectDefaultCard(cardList, SPCashierType.WITHDRAW.getType());
        if (!TextUtils.isEmpty(selectedCard.desc)) {
            poundageText.setText(poundageTemplate.replace("[bankName]", selectedCard.desc));
        }
        if (homeInfo != null && homeInfo.resultObject != null && !TextUtils.isEmpty(homeInfo.resultObject.availableBalance)) {
            // The card row label and the balance line are set only when a non-empty balance is
            // known.
            cardItemInfoText.setText(selectedCard.getName(homeInfo.resultObject.availableBalance));
            showTrueAmount(homeInfo.resultObject.availableBalance);
        }

        if (homeInfo != null && homeInfo.resultObject != null) {
            // Status "5" shows an expired-ID notice and "6" an expiring-ID notice; any other
            // status hides the marquee.
            if ("5".equals(homeInfo.resultObject.certCardExpiredStatus)) {
                String infoMessage = "您的身份证已过期，请尽快提交新的身份证照片，以免影响您的交易点击上传身份证 〖立即上传〗";
                showCertExpiryNotice(infoMessage);
            } else if ("6".equals(homeInfo.resultObject.certCardExpiredStatus)) {
                String infoMessage = "您的身份证即将过期，请尽快上传新身份证，点击上传身份证 〖立即上传〗";
                showCertExpiryNotice(infoMessage);
            } else {
                marqueeLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showCertExpiryNotice(String InfoMessage) {
        // Shows the notice only if it was not dismissed today under "marquee_key", and only if it
        // is not already scrolling, so repeated loads from onStart do not restart it.
        if (AdvertCache.isNotShownToday("marquee_key")) {
            if (!marqueeTextView.scrolling) {
                marqueeLayout.setVisibility(View.VISIBLE);
                marqueeTextView.setText(InfoMessage);
                marqueeTextView.prepare(getBaseActivity().getWindowManager());
                marqueeTextView.startScroll(true);
                // Binds the close and tap handlers each time the marquee starts.
                bindMarqueeClicks();
            }
        } else {
            marqueeLayout.setVisibility(View.GONE);
        }
    }

    private void bindMarqueeClicks() {
        marqueeCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackHelper.trackViewClick(view);
                AdvertCache.isNotShownToday("marqueeTime");
                marqueeLayout.setVisibility(View.GONE);
                // Saving this timestamp makes later checks of "marquee_key" hide the notice.
                AdvertCache.saveTimestamp("marquee_key", System.currentTimeMillis());
            }
        });
        marqueeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackHelper.trackViewClick(view);
                // Tapping the scrolling text opens the ID card upload screen.
                Intent uploadCertificateIntent = new Intent(getBaseActivity(), SPUploadIDCardActivity.class);
                startActivity(uploadCertificateIntent);
            }
        });
    }

    @Override
    public void showCardList() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 comes with the chosen card under the "bankName" extra; the label is
        // refreshed only when the balance is known.
        if (2 == resultCode) {
            selectedCard = (SPPayCard) data.getSerializableExtra("bankName");
            if (homeInfo != null && homeInfo.resultObject != null && !TextUtils.isEmpty(homeInfo.resultObject.availableBalance)) {
                cardItemInfoText.setText(selectedCard.getName(homeInfo.resultObject.availableBalance));
            }
        } else if (50003 == resultCode) {
            getActivity().finish();
        } else if (6 != resultCode && (4 == requestCode || 5 == resultCode)) {
            withdrawParams.setJustPreWithdraw(true);
            startPaymentFlow();
        }
    }

    /**
     * 过滤取出列表中不可用的提现卡
     *
     * @param cardList 卡列表
     * @return 过滤后的卡列表
     */
    private List<SPPayCard> filterWithdrawCards(List<SPPayCard> cardList) {
        // A null or empty list gives a new empty list.
        if (cardList == null || cardList.isEmpty()) {
            return new ArrayList<>();
        }
        // Removes entries from the list it is given, not from a copy. Example: [BALANCE, DC, CR]
        // becomes [DC], since payment type BALANCE and card type CR are both dropped.
        Iterator<SPPayCard> itr = cardList.iterator();
        while (itr.hasNext()) {
            SPPayCard card = itr.next();
            if (card.paymentType.equals("BALANCE")) {
                itr.remove();
            } else if (card.cardType.equals("CR")) {
                itr.remove();
            }
        }
        return cardList;
    }

    @Override
    public void showBankInfo() {
        // The new-card entry, matched by its description text, goes to a binding that needs
        // verification; any other card goes straight to a pre-withdraw that ends at the password
        // screen.
        if ("使用新卡提现".equals(selectedCard.desc)) {
            bindCardForScene("bindcard_need_verify");
        } else {
            withdrawParams.setJustPreWithdraw(true);
            startPaymentFlow();
        }
    }

    @Override
    public void showSmsCode() {
        // Starts binding in the no-verify scene; its result comes back through onBindCardSuccess.
        bindCardForScene("bindcard_no_verify");
    }

    @Override
    public void showPayPassword() {
        // A card of type NEW_CARD goes to no-verify binding instead of the set-password prompt.
        if (selectedCard != null && "NEW_CARD".equals(selectedCard.getType())) {
            bindCardForScene("bindcard_no_verify");
            return;
        }
        AnalyticsReporter.reportNextStep(getBaseActivity(), "setpw");
        // The go-set button opens ID validation with request code 4, which onActivityResult turns
        // into a pre-withdraw; the cancel button has no listener.
        getBaseActivity().showCancelableDialog("", getString(R.string.wifipay_setpwd_alert_tip),
                getString(R.string.wifipay_go_set), new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        Intent mIntentPwd = new Intent(getActivity(), SPValidatorIDCardActivity.class);
                        startActivityForResult(mIntentPwd, 4);
                    }
                }, getString(R.string.wifipay_cancel), null, false);
    }

    private void bindCardForScene(String upperScene) {
        // One presenter is reused across taps.
        if (bindCardHandler == null) {
            bindCardHandler = new ChargeCardPresenterImpl(this);
        }
        bindCardHandler.startBindCard(getBaseActivity(), "withdraw", upperScene);
    }

    @Override
    public void onBindCardSuccess(BindCardResponse response, String scene) {
        // For a verified binding, the password, card number and agreement number from the binding
        // response fill withdrawParams before the pre-withdraw. This path leaves the
        // just-pre-withdraw flag as it was.
        if ("bindcard_need_verify".equals(scene)) {
            withdrawParams.setPayPwd(response.getPwd());
            withdrawParams.setPaymentDate("T0");
            withdrawParams.setCardNo(response.getBankNum());
            withdrawParams.setAgreementNo(response.getBindCardDoSignResp().resultObject.agreementNo);
            withdrawParams.setmAmount(mAmount);
            startPaymentFlow();
        } else if ("bindcard_no_verify".equals(scene)) {
            if (noVerifyHandler == null) {
                noVerifyHandler = new BindCardPresenterImpl(this);
            }
            noVerifyHandler.confirmBindCard(getBaseActivity(), response);
        }
    }

    @Override
    public void onBindCardResult(Object object, BindCardResponse response, String payPwd) {
        // Copies the confirmed password, card and agreement, and sets the member id without the
        // null check that submitWithdraw uses.
        withdrawParams.setPayPwd(payPwd);
        withdrawParams.setCardNo(response.getBankNum());
        withdrawParams.setAgreementNo(response.getBindCardDoSignResp().resultObject.agreementNo);
        withdrawParams.setPaymentDate("T0");
        withdrawParams.setMemberId(ServiceManager.getInstance().getAuthService().getUserInfo().getMemberId());
        startPaymentFlow();
    }

    /**
     * The presenter reports back through onPreWithdrawSuccess or onPreWithdrawFailure.
     */
    private void startPaymentFlow() {
        if (paymentFlowPresenter == null) {
            paymentFlowPresenter = new PreWithdrawPresenterImpl(this);
        }
        paymentFlowPresenter.startPreWithdraw(withdrawParams);
    }

    //预提现请求
    @Override
    public void onPreWithdrawSuccess(SPDepositTransferWithdrawParams withdrawParams, SPPreWithdrawResp response) {
        // The parameter hides the field of the same name. The pre-withdraw id, fees and actual
        // withdraw amount are written into the object the presenter passes back.
        withdrawParams.setPreWithdrawId(response.getResultObject().getPreWithdrawId());
        withdrawParams.setPaymentFee(response.getResultObject().getPaymentFee());
        withdrawParams.setMinPaymentFee(response.getResultObject().getMinPaymentFee());
        withdrawParams.setRealityWithdrawAmount(response.getResultObject().getRealityWithdrawAmount());

        // With just-pre-withdraw set, the filled params go to the password check screen with
        // request code 0 and an open animation; otherwise withdrawal confirmation starts at once.
        if (withdrawParams.isJustPreWithdraw()) {
            Intent data = new Intent();
            data.putExtra("payParams", withdrawParams);
            data.setClass(getBaseActivity(), SPCheckPassWordActivity.class);
            startActivityForResult(data, 0);
            getBaseActivity().overridePendingTransition(R.anim.wifipay_activity_open_enter, 0);
        } else {
            if (preWithdrawHandler == null) {
                preWithdrawHandler = new WithdrawConfirmPresenterImpl(this);
            }
            preWithdrawHandler.startWithdrawConfirm(withdrawParams);
        }
    }

    @Override
    public void onPreWithdrawFailure(ErrorInfo error) {
        // Pre-withdraw errors only show a toast; the user stays on this screen.
        showToast(error.getMessage());
    }

    //提现结果请求
    @Override
    public void onWithdrawConfirmSuccess(SPDepositTransferWithdrawParams depositParams, SPWithdrawConfirmResp response) {
        // Reports the confirmation, then builds the result screen's data. Bank name and card
        // number are set only if the response has a result object, and the fee only if the
        // pre-withdraw supplied one.
        AnalyticsReporter.reportWithdrawConfirm(getBaseActivity(), response);
        SPPayResultParams payResultParams = new SPPayResultParams();
        payResultParams.setGoodsInfo("提现");
        payResultParams.setmOrderAmountOld(depositParams.getmAmount());
        if (response.getResultObject() != null) {
            payResultParams.setBankName(response.getResultObject().getBankName());
            payResultParams.setCardNo(response.getResultObject().getCardNo());
            if (depositParams.getPaymentFee() != null) {
                payResultParams.setWithDrawRateAmount(depositParams.getPaymentFee());
            }
        }
        Intent data = new Intent();
        data.putExtra("payParams", payResultParams);
        data.setClass(getBaseActivity(), SPMoneySuccessActivity.class);
        // Started from the host activity, so the result goes to the activity's onActivityResult
        // rather than this fragment's.
        getBaseActivity().startActivityForResult(data, 0);
    }

    @Override
    public void onWithdrawConfirmFailure(ErrorInfo error) {
        // Confirmation errors are handled by the helper together with the current withdrawParams.
        ChargeTransferHelper.handleResultError(getBaseActivity(), withdrawParams, error);
    }
}
