/*
 * Runs the deposit screen, where the user enters an amount, picks a funding card and moves into
 * payment. Each start reloads the deposit info through HomeCztInfoPresenter. That info arrives in
 * onHomeInfoLoaded, which filters the cards, keeps or picks the selected card, and may show an
 * ID-expiry marquee. The amount comes from a custom decimal keyboard and is kept formatted in
 * mAmount. A valid submit builds depositParams and hands off to
 * ChargeTransferHelper.checkDigitPwdStatus with this fragment as the callback. The callback paths
 * (bind a card, set or check a password, submit the order) all read that shared depositParams, so
 * they depend on a prior submit.
 */
package com.velvilor.wallet.charge_transfer_withdraw.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.BindCardPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.BindCardPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.ChargeCardPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.ChargeCardPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.HomeCztInfoPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.HomeCztInfoPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.TransferPresenter;
import com.velvilor.wallet.charge_transfer_withdraw.presenter.TransferPresenterImpl;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPDepositOrderCreateResp;
import com.velvilor.wallet.charge_transfer_withdraw.helper.ChargeTransferHelper;
import com.velvilor.wallet.charge_transfer_withdraw.g.DepositOrderCallback;
import com.velvilor.wallet.charge_transfer_withdraw.view.HomeCztCallback;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DepositInputFragment extends BaseFragment implements TextWatcher,
        View.OnClickListener, View.OnTouchListener, HomeCztCallback, DepositOrderCallback {
    /**
     * Receives touch and text events from this fragment; the system keyboard is suppressed for it
     * in onViewCreated.
     */
    private EditText amountInput;
    private Button nextButton;
    private TextView cardInfoView;
    /**
     * Formatted amount returned by AmountInputFormatter on each edit; null until the first edit,
     * which submitDeposit treats as invalid.
     */
    private String mAmount;
    /**
     * Set by updateView only while null, or by a card-picker result, so a user's choice survives
     * the reload in every onStart.
     */
    private SPPayCard selectedCard;
    /**
     * Always the filtered list, or an empty one; passed to the card picker.
     */
    private List<SPPayCard> cardList = new ArrayList<SPPayCard>();
    private ScrollView scrollView;
    private View bottomSpaceView;
    private SPVirtualKeyboardView keyboardView;
    private KeyboardLayoutHelper keyboardHelper;
    private HomeCztInfoPresenter presenter;
    /**
     * Latest deposit info; stays null until the first load completes, which is why submitDeposit,
     * openCardSelect and onActivityResult check it first.
     */
    private SPHomeCztInfoResp cztInfo;
    /**
     * Created only on the first no-verify bind; null until then, so onDestroy checks it.
     */
    private BindCardPresenter noVerifyPresenter;
    private ChargeCardPresenter chargeCardPresenter;
    private TransferPresenter transferPresenter;
    /**
     * Rebuilt on each valid submit and read later by openPasswordCheck, the bind callbacks,
     * submitOrder and onFailure.
     */
    private SPDepositTransferWithdrawParams depositParams;
    private SPMarqueeTextView marqueeView;
    private RelativeLayout marqueeLayout;
    private TextView closeView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflateLayout(R.layout.wifipay_fragment_deposit_input);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        scrollView = (ScrollView) view.findViewById(R.id.wifipay_transfer_scroll_view);
        amountInput = (EditText) view.findViewById(R.id.wifipay_input_amount);
        View cardView = view.findViewById(R.id.wifipay_card_item);
        nextButton = (Button) view.findViewById(R.id.wifipay_btn_next);
        ButtonThemer.applyButtonTheme(nextButton);
        ButtonThemer.applyTextColor(nextButton);
        cardInfoView = (TextView) view.findViewById(R.id.wifipay_card_item_info);
        bottomSpaceView = view.findViewById(R.id.wifipay_transfer_bottom_space);
        this.marqueeView = (SPMarqueeTextView) view.findViewById(R.id.wifipay_home_marqueeTextView);
        this.marqueeLayout = (RelativeLayout) view.findViewById(R.id.rl_Marquee);
        this.closeView = (TextView) view.findViewById(R.id.tv_close);

        keyboardHelper = new KeyboardLayoutHelper(getBaseActivity());
        amountInput.setOnTouchListener(this);
        amountInput.addTextChangedListener(this);
        // Starts disabled; afterTextChanged passes this button to AmountInputFormatter on every
        // edit.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        cardView.setOnClickListener(this);
        this.keyboardView = (SPVirtualKeyboardView) view.findViewById(R.id.wifipay_bottom_virtual_keyboard);
        // The system keyboard is blocked for the field, and the custom one stays hidden until
        // onTouch shows it.
        keyboardView.setNotUseSystemKeyBoard(amountInput);
        this.keyboardView.hideKeyboard();
        // The presenter only exists once the view is built, so the query in onStart is skipped for
        // a start without a view.
        presenter = new HomeCztInfoPresenterImpl(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            // Runs on every start, so returning from another screen reloads the info. Through
            // onHomeInfoLoaded, that picks the default card only when none is selected yet.
            presenter.queryCztInfo("deposit");
        }
    }

    @Override
    public void onDestroy() {
        // The presenters other than the info one are created lazily, hence each null check.
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (chargeCardPresenter != null) {
            chargeCardPresenter.onDestroy();
        }
        if (transferPresenter != null) {
            transferPresenter.onDestroy();
        }
        if (noVerifyPresenter != null) {
            noVerifyPresenter.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_btn_next) {
            submitDeposit();
        } else if (v.getId() == R.id.wifipay_card_item) {
            openCardSelect();
        }
    }

    private void submitDeposit() {
        // A frozen account is checked before the amount, so even a valid amount shows the dialog
        // instead.
        if (cztInfo != null && cztInfo.resultObject != null && cztInfo.resultObject.isFreeze) {
            // Each '|' in the server message is replaced by a full-width comma. Both buttons
            // finish the host activity; the "to solve" button also opens the self-appeal page.
            this.getBaseActivity().showCancelableDialog(null, cztInfo.resultMessage.replace("|", "，"), getString(R.string.wifipay_to_solve), new AlertDialog2.NegativeListener() {
                @Override
                public void onNegative() {
                    getActivity().finish();
                    BrowserLauncher.openBrowser(getBaseActivity(), AppConstants.selfAppealUrl);
                }
            }, getString(R.string.wifipay_common_cancel), new AlertDialog2.PositiveListener() {
                @Override
                public void onPositive() {
                    getActivity().finish();
                }
            }, false);

        } else if (!TextUtils.isEmpty(mAmount) && NumberUtils.compareVersions("0.01", mAmount) <= 0) {
            // A new params object per submit, so values from an earlier attempt do not carry over.
            depositParams = new SPDepositTransferWithdrawParams();
            depositParams.setPayCard(selectedCard);
            depositParams.setType(SPCashierType.DEPOSIT.getType());
            depositParams.setmAmount(mAmount);
            depositParams.setBusinessName("充值");
            // Passes this fragment as the callback, so the next step arrives through showBankInfo,
            // showSmsCode or showPayPassword.
            ChargeTransferHelper.checkDigitPwdStatus(cztInfo, DepositInputFragment.this);
        } else {
            this.showToast(ResourceUtils.getString(R.string.wifipay_deposit_input_right));
        }
    }

    private void openCardSelect() {
        Intent intent = new Intent(this.getBaseActivity(), SPDepositSelectCardActivity.class);
        // The cast is valid because the field always holds an ArrayList.
        intent.putExtra("card_list", (Serializable) this.cardList);
        if (selectedCard != null) {
            intent.putExtra("DEFAULT_PAY", selectedCard.seqNum);
        }
        intent.putExtra("select_card_type", SPCashierType.DEPOSIT.getType());

        // The balance extra is sent only when known, so the picker may get none.
        if (cztInfo != null && cztInfo.resultObject != null
                && !TextUtils.isEmpty(cztInfo.resultObject.availableBalance)) {
            intent.putExtra("sp_balance", cztInfo.resultObject.availableBalance);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 returns the picked card under the "bankName" extra. The card label is
        // refreshed only when a balance is known.
        if (resultCode == 2) {
            // result bank result select card
            selectedCard = (SPPayCard) data.getSerializableExtra("bankName");
            if (cztInfo != null && cztInfo.resultObject != null
                    && !TextUtils.isEmpty(cztInfo.resultObject.availableBalance)) {
                cardInfoView.setText(selectedCard.getName(cztInfo.resultObject.availableBalance));
            }
        } else if (50001 == resultCode) {
            this.getActivity().finish();
        } else if (6 !=resultCode &&(requestCode==4||resultCode==5)) {
            openPasswordCheck();
        }


    }

    /**
     * Removes balance-type and "CR" card entries in place from the list it is given, so the
     * response's own list is changed too. A null or empty input gives a new empty list. Example:
     * [BALANCE, debit, CR] becomes [debit].
     */
    private List<SPPayCard> filterCards(List<SPPayCard> sourceCards) {
        List<SPPayCard> cardList=null;
        if(sourceCards!=null&&!sourceCards.isEmpty()){
            cardList=sourceCards;
            Iterator<SPPayCard> iterator = cardList.iterator();
            while (iterator.hasNext()) {
                SPPayCard yeb = iterator.next();
                if (yeb.paymentType.equals("BALANCE")) {
                    iterator.remove();
                } else if (yeb.cardType.equals("CR")) {
                    iterator.remove();
                }
            }
        }else {
            cardList=new ArrayList<>();
        }

        return cardList;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The formatter gets the field, the raw text and the button; its return value becomes the
        // amount used by submitDeposit.
        mAmount = AmountInputFormatter.formatAmountInput(amountInput,s.toString(),nextButton);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on finger-up. It focuses the field and shows the custom keyboard in decimal
        // mode. It then sizes the bottom spacer to the keyboard height so the scroll view can move
        // the field above the keyboard.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            amountInput.setFocusable(true);
            amountInput.setFocusableInTouchMode(true);
            amountInput.requestFocus();
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.attachEditText(amountInput,SPVirtualKeyBoardFlag.DECIMAL);
            keyboardHelper.resetKeyboardHeight();
            keyboardHelper.setViewHeight(bottomSpaceView, keyboardHelper.getKeyboardHeight());
            keyboardHelper.bindKeyboard(keyboardView, scrollView, keyboardHelper.getKeyboardHeight());
            keyboardHelper.smoothScrollDelayed(scrollView, keyboardHelper.getKeyboardHeight());
        }
        // Returning true consumes every touch event, so the field's default touch handling never
        // runs.
        return true;
    }

    @Override
    public void onHomeInfoLoaded(SPHomeCztInfoResp cztInfo) {
        // Expects a response with resultObject and paymentTool present. The list is filtered
        // before updateView picks the default card from it when none is selected yet.
        this.cztInfo = cztInfo;
        this.cardList = cztInfo.resultObject.paymentTool.getItems();
        this.cardList=filterCards(cztInfo.resultObject.paymentTool.getItems());
        updateView();
    }

    private void updateView() {
        if (this.selectedCard == null) {
            this.selectedCard = ChargeTransferHelper.selectDefaultCard(this.cardList,SPCashierType.DEPOSIT.getType());
        }
        if(cztInfo != null && cztInfo.resultObject != null){
            cardInfoView.setText(selectedCard.getName(cztInfo.resultObject.availableBalance));
            // Status "5" shows the expired-ID message, and "6" the expiring-soon message; any
            // other value hides the marquee.
            if ("5".equals(cztInfo.resultObject.certCardExpiredStatus)) {
                showCertWarning("您的身份证已过期，请尽快提交新的身份证照片，以免影响您的交易点击上传身份证 〖立即上传〗");
            } else if ("6".equals(cztInfo.resultObject.certCardExpiredStatus)) {
                showCertWarning("您的身份证即将过期，请尽快上传新身份证，点击上传身份证 〖立即上传〗");
            } else {
                marqueeLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showCertWarning(String message) {

        // The close button stamps "marquee_key". The warning is then hidden while
        // AdvertCache.isNotShownToday reports that key as shown.
        if (AdvertCache.isNotShownToday("marquee_key")) {
            // Because onStart reloads the info, this check stops a marquee that is already
            // scrolling from being restarted.
            if (!marqueeView.scrolling) {
                marqueeLayout.setVisibility(View.VISIBLE);
                marqueeView.setText(message);
                marqueeView.prepare(getBaseActivity().getWindowManager());
                marqueeView.startScroll(true);
                bindMarqueeClicks();
            }
        } else {
            marqueeLayout.setVisibility(View.GONE);
        }
    }

    private void bindMarqueeClicks() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                marqueeLayout.setVisibility(View.GONE);
                // Saves the current time under the same key that showCertWarning checks.
                AdvertCache.saveTimestamp("marquee_key", System.currentTimeMillis());
            }
        });

        marqueeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                // Tapping the scrolling text opens the ID-card upload screen.
                Intent intent = new Intent(getBaseActivity(),
                        SPUploadIDCardActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void showCardList() {
    }

    @Override
    public void showBankInfo() {
        // A selected entry with this new-card description binds a card with verification; any
        // existing card goes straight to the password check.
        if ("使用新卡充值".equals(selectedCard.desc)) {
            bindCard("bindcard_need_verify");
        } else {
            openPasswordCheck();
        }
    }

    @Override
    public void showSmsCode() {
        bindCard("bindcard_no_verify");
    }

    @Override
    public void showPayPassword() {
        // A NEW_CARD selection binds without verification. Otherwise the user is asked to set a
        // password; the "go set" button starts the ID check with request code 4, which
        // onActivityResult routes back to openPasswordCheck.
        if (selectedCard != null && "NEW_CARD".equals(selectedCard.getType())) {
            bindCard("bindcard_no_verify");
        }else {
            AnalyticsReporter.reportNextStep(getBaseActivity(), "setpw");
            this.getBaseActivity().showCancelableDialog("", this.getString(R.string.wifipay_setpwd_alert_tip),
                    this.getString(R.string.wifipay_go_set), new AlertDialog2.NegativeListener() {

                        @Override
                        public void onNegative() {
                            Intent intent = new Intent(
                                    getActivity(),
                                    SPValidatorIDCardActivity.class);
                            startActivityForResult(intent, 4);
                        }
                    }, getString(R.string.wifipay_cancel), null, false);
        }
    }


    /**
     * Sends the current depositParams to the password screen with request code 0; its result codes
     * are handled in onActivityResult.
     */
    private void openPasswordCheck() {
        Intent intent = new Intent();
        intent.putExtra("payParams", depositParams);
        intent.setClass(getBaseActivity(), SPCheckPassWordActivity.class);
        startActivityForResult(intent, 0);
        getBaseActivity().overridePendingTransition(R.anim.wifipay_activity_open_enter, 0);
    }

    private void bindCard(String bindcardType) {
        // Created once and reused for later binds; released in onDestroy.
        if (chargeCardPresenter == null) {
            chargeCardPresenter = new ChargeCardPresenterImpl(this);
        }
        chargeCardPresenter.startBindCard(getBaseActivity(), "deposit", bindcardType);
    }

    @Override
    public void onBindCardSuccess(BindCardResponse bindCardResponse,
                                  String bindCardReason) {
        // With verification, the bind response already carries the password and agreement number,
        // so the order is submitted at once. Without it, the bind is first confirmed through
        // BindCardPresenterImpl.
        if ("bindcard_need_verify".equals(bindCardReason)) {
            depositParams.setPayPwd(bindCardResponse.getPwd());
            depositParams.setAgreementNo(bindCardResponse.getBindCardDoSignResp().resultObject.agreementNo);
            submitOrder(); // do submit the order
        } else if ("bindcard_no_verify".equals(bindCardReason)) {
            if (noVerifyPresenter == null) {
                noVerifyPresenter = new BindCardPresenterImpl(this);
            }
            noVerifyPresenter.confirmBindCard(getBaseActivity(), bindCardResponse);
        }
    }

    @Override
    public void onBindCardResult(Object object, BindCardResponse bindCardResponse, String payPwd) {
        // Fills the same two fields as the verified path before submitting.
        depositParams.setPayPwd(payPwd);
        depositParams.setAgreementNo(bindCardResponse.getBindCardDoSignResp().resultObject.agreementNo);
        submitOrder(); // do submit the order
    }

    private void submitOrder() {
        // Created on the first order and reused afterwards.
        if (transferPresenter == null) {
            transferPresenter = new TransferPresenterImpl(this);
        }
        transferPresenter.startTransfer(depositParams);
    }

    @Override
    public void onDepositOrderCreated(SPDepositTransferWithdrawParams trasferParams, SPDepositOrderCreateResp transferResp) {
        AnalyticsReporter.reportDepositOrder(getBaseActivity(), transferResp);
        SPPayResultParams params = new SPPayResultParams();
        // The requested amount fills both the original and trade amount. Bank name and card number
        // are added only when the response has a result object.
        params.setmOrderAmountOld(trasferParams.getmAmount());// 入参的金额
        params.setTradeAmount(trasferParams.getmAmount());
        params.setGoodsInfo("充值");
        if(transferResp != null && transferResp.resultObject != null){
            params.setBankName(transferResp.resultObject.bankName);
            params.setCardNo(transferResp.resultObject.cardNo);
        }
        Intent intent = new Intent();
        intent.putExtra("payParams", params);
        intent.setClass(getBaseActivity(), SPMoneySuccessActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        // The current depositParams go to the shared error handler, so a failure before any submit
        // passes null.
        ChargeTransferHelper.handleResultError(getBaseActivity(), depositParams, errorInfo);
    }

}
