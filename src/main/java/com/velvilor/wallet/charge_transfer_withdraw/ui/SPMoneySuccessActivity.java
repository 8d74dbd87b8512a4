/*
 * Shows the outcome screen for a deposit, a transfer or a withdrawal, chosen by comparing the
 * goods-info title inside the payParams extra with three string resources. loadResultParams copies
 * the shared fields, then one show method fills either the success layout (deposit, withdrawal) or
 * the label/value rows (transfer), and sets the icon, title text and confirm button. Each branch
 * also picks an advert code. A loaded advert is reported as seen once it is on screen, checked 500
 * ms after it is shown and then on scrolling. Confirm and the system back key both end in
 * finishWithResult, which maps the same title to a result code.
 */
package com.velvilor.wallet.charge_transfer_withdraw.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilor.core.util.MoneyUtils;
import com.velvilor.core.util.NumberUtils;
import com.velvilor.core.util.StringMasker;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.bean.SPPayResultParams;
import com.velvilor.wallet.bizbase.bean.SPResponseCode;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.home.advert.AdvertLoader;
import com.velvilor.wallet.home.advert.widget.AdvertListener;
import com.velvilor.wallet.home.advert.widget.SPAdvertImageView;
import com.velvilor.wallet.home.bean.SPAdvertDetail;
import com.velvilor.wallet.home.widget.ScrollViewListener;
import com.velvilor.wallet.home.widget.SPObservableScrollView;

/**
 * 充值&转账&提现结果页【成功(仅充值)、提交处理(仅提现)】【转账 成功/未完成/失败】
 */
public class SPMoneySuccessActivity extends BaseActivity {
    private String mTitle;//资金相关的业务标题
    private String mAmount;//资金相关的业务金额
    private String mReason;//转账相关的原因
    /**
     * Payee details copied in showPayee. payeeName is preferred and masked, and loginName is the
     * fallback.
     */
    private String payeeName;
    private String loginName;
    /**
     * Transfer note from the params. Its row is shown only when the note is non-empty.
     */
    private String remark;
    //提现，充值需要使用卡号和银行名称
    private String cardNo;
    private String bankName;
    /**
     * Transfer result code. It is compared against SPResponseCode values to pick the success,
     * incomplete or failure display.
     */
    private String resultCode;
    //提现手续费
    private String withdrawRateAmount;
    /**
     * Generic label/value rows of the transfer layout: row 1 holds the payee or the reason, row 2
     * the amount, and row 3 the note.
     */
    private TextView titleText, label1, label2, label3, value1, value2, value3;
    private ImageView mIcon;//结果图标
    private View successLayout;
    private View line1, line5, paymentDateView, reasonView;
    private View contentLayout;
    private TextView amountTitleView;
    private TextView cardTitleView;
    private TextView amountContentView, cardContentView;
    private Button backButton;
    private Button confirmButton;
    private LinearLayout withdrawRateLayout;
    private TextView withdrawRateView;
    private SPAdvertImageView advertImageView;
    private SPObservableScrollView resultScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_payresult_success);
        setTitleBackVisibility(View.GONE);
        resultScrollView = (SPObservableScrollView) findViewById(R.id.wifipay_result_scrollview);
        label1 = (TextView) findViewById(R.id.wifipay_payresult_success_tv1);
        value1 = (TextView) findViewById(R.id.wifipay_payresult_success_tv2);
        label2 = (TextView) findViewById(R.id.wifipay_payresult_success_tv3);
        value2 = (TextView) findViewById(R.id.wifipay_payresult_success_tv4);
        label3 = (TextView) findViewById(R.id.wifipay_payresult_success_tv5);
        value3 = (TextView) findViewById(R.id.wifipay_payresult_success_tv6);

        line1 = findViewById(R.id.wifipay_payresult_success_line1);
        line5 = findViewById(R.id.wifipay_payresult_success_line5);

        titleText = (TextView) findViewById(R.id.wifipay_payresult_success);
        // The title color comes from the app theme. Both transfer failure displays later override
        // it with an orange resource color.
        titleText.setTextColor(Color.parseColor(AppInfo.getTheme().getTextColor()));
        mIcon = (ImageView) findViewById(R.id.wifipay_payresult_icon);
        successLayout = findViewById(R.id.wifipay_payresult_withdraw);
        contentLayout = findViewById(R.id.wifipay_result_content);
        amountTitleView = (TextView) findViewById(R.id.wifipay_payresult_amount_title);
        amountContentView = (TextView) findViewById(R.id.wifipay_payresult_amount_content);
        cardTitleView = (TextView) findViewById(R.id.wifipay_payresult_card_title);
        cardContentView = (TextView) findViewById(R.id.wifipay_payresult_card_content);
        reasonView = findViewById(R.id.wifipay_payresult_reason);
        paymentDateView = findViewById(R.id.wifipay_payresult_payment_date);
        backButton = (Button) findViewById(R.id.wifipay_btn_back);
        withdrawRateLayout = (LinearLayout) findViewById(R.id.layout_withdraw_rate);
        withdrawRateView = (TextView) findViewById(R.id.wifipay_withdraw_rate_amount);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
            }
        });
        confirmButton = (Button) findViewById(R.id.wifipay_btn_confirm);
        ButtonThemer.applyButtonTheme(confirmButton);
        ButtonThemer.applyTextColor(confirmButton);
        advertImageView = (SPAdvertImageView) findViewById(R.id.wifipay_bottom_advert);

        // This runs after every view is looked up, because the show methods write into those
        // fields directly.
        loadResultParams();
    }

    private void loadResultParams() {
        //设置intent params
        SPPayResultParams mPayResultParams;
        // getExtras returns null when the intent has no extras. The resulting NullPointerException
        // is rethrown with its own message, and a missing payParams entry is rejected just below,
        // so the screen cannot open without params.
        try {
            mPayResultParams = (SPPayResultParams) getIntent().getExtras()
                    .getSerializable("payParams");
        } catch (NullPointerException exception) {
            throw new NullPointerException("PayResultParms为null");
        }
        if (mPayResultParams == null) {
            throw new IllegalArgumentException("启动该Activity需要type");
        }
        // mAmount holds the params' old order amount. Every branch shows it through
        // MoneyUtils.toTwoDecimals.
        mTitle = mPayResultParams.getGoodsInfo();
        mAmount = mPayResultParams.getmOrderAmountOld();
        cardNo = mPayResultParams.getCardNo();
        bankName = mPayResultParams.getBankName();
        withdrawRateAmount = mPayResultParams.getWithDrawRateAmount();
        String advertCode = null;
        // The branch is chosen by text equality with the localized resource titles. A title that
        // matches none of them fills no layout and loads no advert.
        if (TextUtils.equals(mTitle, getString(R.string.wifipay_deposit_title))) {
            setTitleName(getString(R.string.wifipay_deposit_result_title));
            showDepositResult();
            advertCode = AdvertLoader.android16Code;
        } else if (TextUtils.equals(mTitle, getString(R.string.wifipay_transfer_title))) {
            setTitleName(getString(R.string.wifipay_transfer_result_title));
            advertCode = AdvertLoader.android18Code;
            showTransferResult(mPayResultParams);
        } else if (TextUtils.equals(mTitle, getString(R.string.wifipay_withdraw_title))) {
            setTitleName(getString(R.string.wifipay_withdraw_result_title));
            showWithdrawResult();
            advertCode = AdvertLoader.android17Code;
        }

        // advertCode stays null for an unmatched title, so no advert request is made.
        if (!TextUtils.isEmpty(advertCode)) {

            new AdvertLoader(this, new AdvertListener() {
                @Override
                public void onAdvertLoaded(String action, SPAdvertDetail advertDetail) {
                    showAdvert(advertDetail);
                }
            }).loadAdvertByCode(advertCode);
        }
    }

    /**
     * The listener fires once the image view has shown the advert, and exposure checking starts
     * from there.
     */
    private void showAdvert(SPAdvertDetail advertDetail) {
        SPAdvertImageView.ShownListener showListener = new SPAdvertImageView.ShownListener() {
            @Override
            public void onAdShown() {
                scheduleAdvertExposure();
            }
        };
        advertImageView.setAdvert(advertDetail, showListener);

    }

    //校验advert可视然后上报
    private void scheduleAdvertExposure() {
        // The check waits 500 ms after the advert is shown. If the advert is on screen then, it is
        // reported at once. Otherwise a scroll listener is installed that calls reportInView on
        // every scroll change while the advert is visible, and that listener stays installed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdvertVisible()) {
                    advertImageView.reportInView();
                } else {
                    resultScrollView.setScrollViewListener(new ScrollViewListener() {
                        @Override
                        public void onScrollChanged(SPObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
                            if (isAdvertVisible()) {
                                advertImageView.reportInView();
                            }
                        }
                    });
                }
            }
        }, 500);
    }

    /**
     * Returns true only when the advert view exists, reports itself visible, and has some part on
     * screen. getLocalVisibleRect fills rect itself and returns whether any part of the view is
     * not clipped.
     */
    private boolean isAdvertVisible() {
        boolean isVisible = false;
        if (advertImageView != null && advertImageView.isVisible()) {
            Rect rect = new Rect();
            resultScrollView.getHitRect(rect);
            isVisible = advertImageView.getLocalVisibleRect(rect);
        }
        return isVisible;
    }

    private void showDepositResult() {
        contentLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        // A themed icon is used when ButtonThemer returns one. Otherwise the plain drawable is set
        // as the background.
        Bitmap icon = ButtonThemer.getThemedIcon(R.drawable.wifipay_wallet_pay_result_success_out);
        //支付结果alert内容
        if (icon != null) {
            mIcon.setImageBitmap(icon);
        } else {
            mIcon.setBackgroundResource(R.drawable.wifipay_wallet_pay_result_success_out);
        }
        titleText.setText(getString(R.string.wifipay_deposit_success));
        // An empty bank name or card number becomes an empty string, so the concatenation below
        // never prints "null".
        if(TextUtils.isEmpty(bankName)){
            bankName="";
        }
        if(TextUtils.isEmpty(cardNo)){
            cardNo="";
        }
        cardContentView.setText(bankName + getString(R.string.wifipay_withdraw_card_tail_number) + cardNo);
        cardTitleView.setText(getString(R.string.wifipay_bank_card));
        amountContentView.setText("¥" + MoneyUtils.toTwoDecimals(mAmount));
        amountTitleView.setText(getString(R.string.wifipay_face_pay_amount_note));
        bindConfirmClick();
    }

    private void showTransferResult(SPPayResultParams payResultParams) {
        contentLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        if (payResultParams != null) {
            // The failure reason is taken from the same remark field that showRemark later shows
            // as the note.
            mReason = payResultParams.remark;
            resultCode = payResultParams.resultCode;
        }
        // Success uses the themed icon and a title suffix chosen by the TRANSFER_TIME value in the
        // global store. In the next condition && binds tighter than ||, so the emptiness check
        // guards only the IOEXC comparison. The other three comparisons call equals on the
        // constant, so a null resultCode fails them all and reaches the final failure branch.
        if (!TextUtils.isEmpty(resultCode) && SPResponseCode.SUCCESS.getCode().equals(resultCode)) {
            Bitmap icon = ButtonThemer.getThemedIcon(R.drawable.wifipay_wallet_pay_result_success_out);
            //支付结果alert内容
            if (icon != null) {
                mIcon.setImageBitmap(icon);
            } else {
                mIcon.setBackgroundResource(R.drawable.wifipay_wallet_pay_result_success_out);
            }
            String status = StoreFactory.globalStore().get("TRANSFER_TIME");
            // Example: REAL_TIME gives the success title followed by the real-time text in
            // brackets. Any other stored value, including none, leaves the title text as the
            // layout set it.
            if ("REAL_TIME".equals(status)) {
                String s1 = getString(R.string.wifipay_transfer_success_title);
                String s2 = getString(R.string.real_time);
               titleText.setText(s1 + "(" + s2 + ")");
            } else if ("DELAY_2_HOURS".equals(status)) {
                String s1 = getString(R.string.wifipay_transfer_success_title);
                String s2 = getString(R.string.delay_2_hours);
                titleText.setText(s1 + "(" + s2 + ")" );
            } else if ("DELAY_24_HOURS".equals(status)) {
                String s1 = getString(R.string.wifipay_transfer_success_title);
                String s2 = getString(R.string.delay_24_hours);
                titleText.setText(s1 + "(" + s2 + ")" );
            }
            showPayee(payResultParams);
            showRemark(payResultParams);
            backButton.setVisibility(View.GONE);
            bindConfirmClick();
        } else if (!TextUtils.isEmpty(resultCode) && SPResponseCode.IOEXC.getCode().equals(resultCode)
                || SPResponseCode.HTTPSEXC.getCode().equals(resultCode)
                || SPResponseCode.TIMEOUTEXC.getCode().equals(resultCode)
                || SPResponseCode.EXECEXCEPTION.getCode().equals(resultCode)) {
            //icon
            mIcon.setBackgroundResource(R.drawable.wifipay_wallet_pay_result_fail);
            //title
            titleText.setText(getString(R.string.wifipay_no_complete));
            // The incomplete display shows a fixed reason string instead of the remark and hides
            // the back button.
            titleText.setTextColor(getResources().getColor(R.color.wifipay_color_ff9c00));
            //content
            reasonView.setVisibility(View.VISIBLE);
            label1.setText(getString(R.string.wifipay_transfer_reason));
            value1.setText(getString(R.string.wifipay_please_sure_bill));
            backButton.setVisibility(View.GONE);
            bindConfirmClick();
        } else {
            //icon
            mIcon.setBackgroundResource(R.drawable.wifipay_wallet_pay_result_fail);
            //title
            titleText.setText(getString(R.string.wifipay_transfer_fail_title));
            titleText.setTextColor(getResources().getColor(R.color.wifipay_color_ff9c00));
            //content
            reasonView.setVisibility(View.VISIBLE);
            label1.setText(getString(R.string.wifipay_transfer_reason));
            value1.setText(mReason);

            // Only the failure display keeps the back button visible and relabels confirm as
            // transfer-again. Its listener still just calls finishWithResult.
            confirmButton.setText(getString(R.string.wifipay_transfer_again));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackHelper.trackViewClick(view);
                    finishWithResult();
                }
            });
            backButton.setVisibility(View.VISIBLE);
        }
        // The amount row is filled for every transfer outcome.
        label2.setText(getString(R.string.wifipay_transfer_to_amount));
        value2.setText("¥" + MoneyUtils.toTwoDecimals(mAmount));
    }

    private void showPayee(SPPayResultParams payResultParams) {
        if (payResultParams != null) {
            payeeName = payResultParams.payeeName;
            loginName = payResultParams.loginName;
        }
        //收款方
        if (!TextUtils.isEmpty(payeeName)) {
            // Unless StringMasker already treats the name as masked, String.replace swaps every
            // occurrence of the first character for *. So "ABA" becomes "*B*", and "AB" becomes
            // "*B".
            String temp = StringMasker.isMasked(payeeName) ? payeeName : payeeName.replace(payeeName.substring(0, 1), "*");
            label1.setText(getString(R.string.wifipay_payee_account));
            value1.setText(temp);
        } else if (!TextUtils.isEmpty(loginName)) {
            label1.setText(getString(R.string.wifipay_payee_account));
            value1.setText(loginName);
        }
    }

    private void showRemark(SPPayResultParams payResultParams) {
        if (payResultParams != null) {
            remark = payResultParams.remark;
        }
        //转账备注,存在才显示
        if (!TextUtils.isEmpty(remark)) {
            // The view named paymentDateView is the row that carries the note here. It and its
            // divider stay hidden when the note is empty.
            paymentDateView.setVisibility(View.VISIBLE);
            label3.setText(getString(R.string.wifipay_transfer_mark));
            value3.setText(remark);
            line5.setVisibility(View.VISIBLE);
        }
    }

    private void showWithdrawResult() {
        contentLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        Bitmap icon = ButtonThemer.getThemedIcon(R.drawable.wifipay_wallet_withdraw_submit_out);
        //支付结果alert内容
        if (icon != null) {
            mIcon.setImageBitmap(icon);
        } else {
            mIcon.setBackgroundResource(R.drawable.wifipay_wallet_withdraw_submit_out);
        }
        titleText.setText(getString(R.string.wifipay_withdraw_apply_for));
        // Empty bank name and card number are swapped for empty strings inline, for the same
        // reason as in the deposit display.
        cardContentView.setText((TextUtils.isEmpty(bankName) ? "" : bankName) + getString(R.string.wifipay_withdraw_card_tail_number) + (TextUtils.isEmpty(cardNo) ? "" : cardNo));
        cardTitleView.setText(getString(R.string.wifipay_debit_card));
        amountContentView.setText("¥" + MoneyUtils.toTwoDecimals(mAmount));
        amountTitleView.setText(getString(R.string.wifipay_withdraw_amount));
        //手续费不为null时展示
        if (!TextUtils.isEmpty(withdrawRateAmount) && NumberUtils.isNumber(withdrawRateAmount) && Float.valueOf(withdrawRateAmount) > 0) {
            withdrawRateLayout.setVisibility(View.VISIBLE);
            withdrawRateView.setText("¥" + MoneyUtils.toTwoDecimals(withdrawRateAmount));
        }
        bindConfirmClick();
    }

    /**
     * Confirm closes the screen through finishWithResult. The transfer failure display installs
     * its own listener instead.
     */
    private void bindConfirmClick() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                finishWithResult();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finishWithResult, so the caller gets the same result code as from
        // confirm.
        finishWithResult();
    }

    /**
     * Result codes are 50001 for deposit, 50002 for transfer and 50003 for withdrawal. An
     * unmatched title finishes with no result code set. An empty title leaves the screen open on
     * both back and confirm.
     */
    private void finishWithResult() {
        if (!TextUtils.isEmpty(mTitle)) {
            if (TextUtils.equals(mTitle, getString(R.string.wifipay_deposit_title))) {
                setResult(50001);
            } else if (TextUtils.equals(mTitle, getString(R.string.wifipay_transfer_title))) {
                setResult(50002);
            } else if (TextUtils.equals(mTitle, getString(R.string.wifipay_withdraw_title))) {
                setResult(50003);
            }
            finish();
        }
    }
}
