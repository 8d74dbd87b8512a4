/*
 * Shows a bottom-sheet order confirmation where the user reviews the amount, picks a payment card
 * and a voucher, and confirms. The constructor stores the response, cards, vouchers, coupon flag
 * and balance. onCreate binds the views and runs refreshPayInfo, which picks a default card
 * through PayFlowHelper and a default-checked voucher, then decides which rows show. The card and
 * coupon rows open activities for result with request codes 2 and 3, and the public updatePayCard
 * and updateCoupon let the shown sheet be changed afterwards. Every amount check keeps noPayNeeded
 * and the card row in step with whether the amount to pay is exactly "0"; callers read the outcome
 * through the getters and isNoPayNeeded.
 */
package com.velvilor.wallet.framework.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilor.core.util.MoneyUtils;
import com.velvilor.core.util.DateUtils;
import com.velvilor.imageloader.ImageLoader;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.pay.activity.SPCouponActivity;
import com.velvilor.wallet.pay.activity.SPSelectCardActivity;
import com.velvilor.wallet.pay.pay.bean.SPCashierResultObject;
import com.velvilor.wallet.pay.pay.bean.SPVoucherBO;
import com.velvilor.wallet.pay.pay.payflow.CashierTracker;
import com.velvilor.wallet.pay.pay.payflow.PayFlowHelper;
import com.velvilor.wallet.pay.pay.respone.SPCashierRespone;
import com.velvilor.wallet.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderConfirmDialog extends Dialog {
    /**
     * 内容区域
     **/
    private RelativeLayout rlCoupon;
    private TextView tvProductName;//商品名称
    private TextView tvProductAmount;//商品金额
    private SPButton btnPay;//付款按钮
    private SPImageButton btnClose;//关闭按钮
    private OnPayListener payListener;
    private OnCloseListener closeListener;
    private OnBackListener backListener;
    private RelativeLayout cardContainer;
    private ImageView cardArrow;
    private FrameLayout bankLogoContainer;
    private ImageView bankLogo;
    private TextView cardItemInfo;
    private SPCashierRespone cashierResponse;
    private Context mContext;
    private SPPayCard payCard;
    private TextView tvPayTotal;
    private TextView tvDiscounts;
    /**
     * The balance is passed to default-card selection, to each card's display name and to the card
     * picker.
     */
    private String balance;
    private TextView tvCouponTitle;
    private TextView tvCouponAmount;
    private RelativeLayout rlDiscounts;

    private List<SPVoucherBO> vouchers;

    /**
     * When true, voucher amounts are ignored and the cashier's own amount is used, as getPayAmount
     * shows.
     */
    private boolean couponSelected = false;

    /**
     * Only selectDefaultVoucher sets this field, and nothing here sets it back to null, so it
     * keeps the last default-checked voucher found.
     */
    private SPVoucherBO selectedVoucher;
    private ArrayList<SPPayCard> payCards;
    private View discountLine;
    private String tradeNo;

    private ImageView couponArrow;

    /**
     * True when the amount last checked is exactly "0". In that case the card row is hidden.
     */
    private boolean noPayNeeded;

    /**
     * Inflates the layout and requests no title before setContentView, because window features
     * must be requested before content is added.
     */
    private OrderConfirmDialog(Context context, int theme) {
        super(context, theme);
        View layout = getLayoutInflater().inflate(
                R.layout.wifipay_activity_order_confirm, null);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
    }

    /**
     * Only stores the data, which onCreate reads at first show. payCards and vouchers may be null
     * or empty; refreshPayInfo then hides the card and coupon rows.
     */
    public OrderConfirmDialog(Context context, SPCashierRespone cashierRespone,
                              String tradeNo, ArrayList<SPPayCard> payCards, List<SPVoucherBO> vouchers, boolean couponSelected, String balance) {
        this(context, R.style.wifipay_quick_option_dialog);
        this.cashierResponse = cashierRespone;
        this.mContext = context;
        this.tradeNo = tradeNo;
        this.payCards = payCards;
        this.vouchers = vouchers;
        this.couponSelected = couponSelected;
        this.balance = balance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams wl = null;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            Display d = window.getWindowManager().getDefaultDisplay();
            wl = window.getAttributes();
            wl.width = d.getWidth();
            window.setAttributes(wl);
        }
        // Outside touches do not cancel the sheet, so it closes only through its buttons or the
        // back key.
        setCanceledOnTouchOutside(false);
        initViews();
        // refreshPayInfo writes into views bound by initViews, so initViews must run first.
        refreshPayInfo(balance);
    }

    private void initViews() {
        tvProductName = (TextView) findViewById(R.id.wifipay_confirm_product_name);
        tvProductAmount = (TextView) findViewById(R.id.wifipay_confirm_product_amount);
        tvPayTotal = (TextView) findViewById(R.id.tv_pay_total);
        tvDiscounts = (TextView) findViewById(R.id.tv_discounts);
        tvCouponTitle = (TextView) findViewById(R.id.tv_coupon_title);
        tvCouponAmount = (TextView) findViewById(R.id.tv_coupon_amount);
        rlDiscounts = (RelativeLayout) findViewById(R.id.rl_discounts);
        rlCoupon = (RelativeLayout) findViewById(R.id.rl_coupon);
        cardContainer = (RelativeLayout) findViewById(R.id.wifipay_card_container);
        btnPay = (SPButton) findViewById(R.id.wifipay_btn_pay);
        // The theme and text colour are applied to the pay button as soon as it is looked up.
        ButtonThemer.applyButtonTheme(btnPay);
        ButtonThemer.applyTextColor(btnPay);
        btnClose = (SPImageButton) findViewById(R.id.wifipay_confirm_close);
        bankLogo = (ImageView) findViewById(R.id.wifipay_bank_logo);
        cardItemInfo = (TextView) findViewById(R.id.wifipay_card_item_info);
        cardArrow = (ImageView) findViewById(R.id.wifipay_card_item_arrow);
        couponArrow = (ImageView) findViewById(R.id.wifipay_card_item_arrow_coupon);
        bankLogoContainer = (FrameLayout) findViewById(R.id.wifipay_bank_logo_container);
        discountLine = findViewById(R.id.view_disconut_line);
        rlCoupon.setOnClickListener(clickListener);
        btnPay.setOnClickListener(clickListener);
        btnClose.setOnClickListener(clickListener);
        cardContainer.setOnClickListener(clickListener);
        setOnKeyListener(keyListener);
    }

    /**
     * Later steps override earlier visibility. The card row is shown, then hidden on a zero
     * cashier amount, then, unless the coupon flag is set, shown or hidden again by the default
     * voucher's amount. Last, it is hidden whenever payCards is null or empty. noPayNeeded follows
     * the last amount checked.
     */
    private void refreshPayInfo(String balance) {
        if (cashierResponse != null && cashierResponse.getResultObject() != null) {
            cardContainer.setVisibility(View.VISIBLE);
            // When no default card is found, payCard is null and updatePayCard shows the
            // new-bank-card text and disables the row.
            payCard = PayFlowHelper.selectDefaultCard(cashierResponse, payCards, balance);
            updatePayCard(payCard, balance);
            SPCashierResultObject obj = cashierResponse.getResultObject();
            tvProductName.setText(obj.getBody());
            if (!TextUtils.isEmpty(obj.getActPaymentAmount())) {
                tvProductAmount.setText(String.format("¥%s", MoneyUtils.formatAmount(cashierResponse.getResultObject().getActPaymentAmount())));
                // An exact string compare: "0" hides the card row and marks no payment needed,
                // while "0.00" still counts as payable.
                if ("0".equals(cashierResponse.getResultObject().getActPaymentAmount())) {
                    cardContainer.setVisibility(View.GONE);
                    noPayNeeded = true;
                } else {
                    noPayNeeded = false;
                    cardContainer.setVisibility(View.VISIBLE);
                }
            }

            // Discount amounts that are empty or exactly "0" hide the discount row and divider.
            // Only the first discount detail's name is shown.
            if (TextUtils.isEmpty(obj.getDiscountAmount()) || "0".equals(obj.getDiscountAmount())) {
                rlDiscounts.setVisibility(View.GONE);
                discountLine.setVisibility(View.GONE);
            } else {
                discountLine.setVisibility(View.VISIBLE);
                rlDiscounts.setVisibility(View.VISIBLE);
                tvPayTotal.setText(String.format("订单金额：¥%s", MoneyUtils.formatAmount(cashierResponse.getResultObject().getOrigOrderAmount())));

                if (cashierResponse.getResultObject().getDiscountDetails().size() > 0) {
                    String dicountName = cashierResponse.getResultObject().getDiscountDetails().get(0).getDiscountName();
                    tvDiscounts.setText(String.format("%s：-%s", dicountName, MoneyUtils.formatAmount(cashierResponse.getResultObject().getDiscountAmount())));
                }
            }
        }

        // With vouchers present, the discount row and original order amount are shown even when
        // the discount check above hid them. Unless the coupon flag is set, the voucher's pay
        // amount replaces the cashier amount in the product amount text.
        if (null != vouchers && vouchers.size() > 0) {
            rlCoupon.setVisibility(View.VISIBLE);
            selectDefaultVoucher(vouchers);
            if (!couponSelected && null != selectedVoucher) {
                tvCouponTitle.setText(selectedVoucher.getTitle());
                tvCouponAmount.setText(String.format("-¥%s", MoneyUtils.formatAmount(selectedVoucher.getReduceAmount())));
                tvProductAmount.setText(String.format("¥%s", MoneyUtils.formatAmount(selectedVoucher.getActPayAmount())));
                // A voucher that brings the pay amount to exactly "0" hides the card row,
                // overriding the cashier-amount decision above.
                if ("0".equals(selectedVoucher.getActPayAmount())) {
                    cardContainer.setVisibility(View.GONE);
                    noPayNeeded = true;
                } else {
                    noPayNeeded = false;
                    cardContainer.setVisibility(View.VISIBLE);
                }

            }
            rlDiscounts.setVisibility(View.VISIBLE);
            tvPayTotal.setText(String.format("订单金额：¥%s", MoneyUtils.formatAmount(cashierResponse.getResultObject().getOrigOrderAmount())));

        } else {
            rlCoupon.setVisibility(View.GONE);
        }
        if (payCards == null || payCards.size() <= 0) {
            cardContainer.setVisibility(View.GONE);
        }
    }


    /**
     * A null card hides the arrow, disables the row so clicks never reach openCardList, shows the
     * new-bank-card text and sets the default logo; payCard itself is left as it was. A non-null
     * card is stored in payCard, enables the row and is named using the balance.
     */
    public void updatePayCard(SPPayCard card, String balance) {
        if (null == card) {
            cardArrow.setVisibility(View.GONE);
            cardContainer.setEnabled(false);
            cardItemInfo.setText(R.string.wifipay_new_bank_card_pay);
            bankLogo.setImageResource(R.drawable.wifipay_banklogo_default);
        } else {
            this.payCard = card;
            cardArrow.setVisibility(View.VISIBLE);
            cardContainer.setEnabled(true);
            cardItemInfo.setText(card.getName(balance));
            // The balance pseudo-card has no bank logo, so the image is hidden and the container
            // gets the change background instead.
            if (TextUtils.equals(card.getType(), "BALANCE")) {
                bankLogo.setVisibility(View.GONE);
                bankLogoContainer.setBackgroundResource(R.drawable.wifipay_select_card_change);
            } else {
                bankLogo.setVisibility(View.VISIBLE);
                String bankLogoUrl = "";
                // The logo address is built from the lower-cased bank code. Without a bank code no
                // address is built, and the loader falls back to the default-logo placeholder.
                if (!TextUtils.isEmpty(card.bankCode)) {
                    bankLogoUrl = "http://cdn.example/bank_pic/" + card.bankCode.toLowerCase()+
                            "/log/log.png";
                }
                ImageLoader.getInstance().loadWithPlaceholder(bankLogoUrl, bankLogo, R.drawable.wifipay_banklogo_default, 0);
                bankLogoContainer.setBackgroundResource(R.drawable.wifipay_select_card_bg);
            }
        }
    }

    public void setOnPayListener(OnPayListener listener) {
        this.payListener = listener;
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setOnBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * One listener routes pay, close, card-row and coupon-row clicks by view id, after passing
     * each click to the auto-tracker.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AutoTrackHelper.trackViewClick(v);
            int i = v.getId();
            if (i == R.id.wifipay_btn_pay) {
                if ((mContext != null) && !((Activity) mContext).isFinishing()) {
                    OrderConfirmDialog.this.dismiss();
                }
                // Unlike NoRealNameDialog, the result is reported under "wallet_WithoutPwd" before
                // onPay runs, and only when a pay listener is set.
                if (payListener != null) {
                    AnalyticsReporter.reportCashierResult(mContext, cashierResponse, tradeNo, "wallet_WithoutPwd");
                    payListener.onPay();
                }

            } else if (i == R.id.wifipay_confirm_close) {
                if ((mContext != null) && !((Activity) mContext).isFinishing()) {
                    OrderConfirmDialog.this.dismiss();
                }
                if (closeListener != null) {
                    closeListener.onClose();
                }
            } else if (i == R.id.wifipay_card_container) {
                openCardList();
            } else if (i == R.id.rl_coupon) {
                openCouponList();
            }

        }
    };

    /**
     * Reports the page start with the current time, then passes the card list, transaction type,
     * default card sequence number, cashier amount and balance to the card picker under request
     * code 2. The card row is only enabled after updatePayCard stores a non-null card in payCard,
     * so seqNum is read from that card.
     */
    private void openCardList() {
        AnalyticsReporter.reportPageStartedOnly(mContext, DateUtils.formatDateTimeMillis(System.currentTimeMillis()));
        Intent intent = new Intent(mContext, SPSelectCardActivity.class);
        intent.putExtra("card_list", payCards);
        intent.putExtra("_transaction_type", SPCashierType.CALLAPPPAY.getType());
        intent.putExtra("DEFAULT_PAY", payCard.seqNum);
        if (cashierResponse != null) {
            intent.putExtra("_transaction_amount", cashierResponse.getResultObject().getActPaymentAmount());
        }
        intent.putExtra("sp_balance", balance);
        intent.putExtra("select_card_type", SPCashierType.CALLAPPPAY.getType());
        ((Activity) mContext).startActivityForResult(intent, 2);
    }

    /**
     * Same extras as the card picker's counterpart in NoRealNameDialog: the list and flag are
     * added only when vouchers are present. Request code 3 separates coupon results from card
     * results (code 2).
     */
    private void openCouponList() {
        Intent intent = new Intent(mContext, SPCouponActivity.class);
        if (vouchers != null && vouchers.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("coupon_list", (Serializable) vouchers);
            bundle.putBoolean("select_coupon_index", couponSelected);
            intent.putExtras(bundle);
        }
        ((Activity) mContext).startActivityForResult(intent, 3);

    }

    /**
     * Consumes only the first back-key event, and only when a back listener is set; otherwise the
     * Dialog's default back handling applies.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                if (null != backListener) {
                    if ((mContext != null) && !((Activity) mContext).isFinishing()) {
                        OrderConfirmDialog.this.dismiss();
                    }
                    backListener.onBackKey();
                    return true;
                }
            }
            return false;
        }

    };

    /**
     * These listener types are also used by NoRealNameDialog's setters.
     */
    public interface OnPayListener {
        void onPay();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnBackListener {
        void onBackKey();
    }

    /**
     * The default card from refreshPayInfo or the last non-null card passed to updatePayCard; null
     * when no default card was found.
     */
    public SPPayCard getPayCard() {
        return payCard;
    }

    /**
     * btnPay is bound in initViews, so this works only after onCreate has run.
     */
    public void setButtonText(String text) {
        btnPay.setText(text);
    }

    /**
     * The loop has no break, so the last default-checked voucher wins. For example, with the
     * second and third both checked, the third is picked. If none is checked, the previous
     * selectedVoucher stays.
     */
    private void selectDefaultVoucher(List<SPVoucherBO> vouchers) {
        if (vouchers != null && vouchers.size() > 0) {
            for (int i = 0; i < vouchers.size(); i++) {
                SPVoucherBO voucher = vouchers.get(i);
                if (voucher != null && voucher.isDefaultChecked()) {
                    selectedVoucher = voucher;
                }
            }
        }
    }

    /**
     * A true flag shows the cashier amount with the voucher count, e.g. "3张可用" for three vouchers.
     * A false flag re-picks the default-checked voucher and shows its title, reduction and pay
     * amount; without one, the cashier amount is shown. Either way, noPayNeeded and the card row
     * follow whether the shown amount is exactly "0".
     */
    public void updateCoupon(boolean selected, List<SPVoucherBO> vouchers) {
        couponSelected = selected;
        this.vouchers = vouchers;
        if (selected) {
            // Reports the voucher count as a string for tracking.
            CashierTracker.getInstance().reportCardInfo(mContext,
                    "freeSecret", "没有选择优惠券", String.valueOf(vouchers.size()));
            tvProductAmount.setText(String.format("¥%s", MoneyUtils.formatAmount(cashierResponse.getResultObject().getActPaymentAmount())));
            tvCouponTitle.setText("优惠券");
            tvCouponAmount.setText(vouchers.size() + "张可用");

            if ("0".equals(cashierResponse.getResultObject().getActPaymentAmount())) {
                cardContainer.setVisibility(View.GONE);
                noPayNeeded = true;
            } else {
                noPayNeeded = false;
                cardContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // A null or empty list skips voucher selection, so any earlier selectedVoucher still
            // drives the amount below.
            if (vouchers != null && vouchers.size() > 0) {
                selectDefaultVoucher(vouchers);
                if (null != selectedVoucher) {
                    CashierTracker.getInstance().reportCardInfo(mContext,
                            "freeSecret", selectedVoucher.getVoucherId(), String.valueOf(vouchers.size()));
                }
                this.vouchers = vouchers;
            }
            // couponSelected is false in this branch, so the amount comes from selectedVoucher
            // when one exists and from the cashier otherwise.
            String payAmount = getPayAmount();
            tvProductAmount.setText(String.format("¥%s", MoneyUtils.formatAmount(payAmount)));

            if (null != selectedVoucher) {
                tvCouponTitle.setText(selectedVoucher.getTitle());
                tvCouponAmount.setText(String.format("-¥%s", MoneyUtils.formatAmount(selectedVoucher.getReduceAmount())));
                // Shows the reduction and the original order amount. Nothing in this branch hides
                // the discount row when no voucher is selected.
                tvCouponAmount.setVisibility(View.VISIBLE);
                rlDiscounts.setVisibility(View.VISIBLE);
                tvPayTotal.setText(String.format("订单金额：¥%s", MoneyUtils.formatAmount(cashierResponse.getResultObject().getOrigOrderAmount())));
            }
            if ("0".equals(payAmount)) {
                cardContainer.setVisibility(View.GONE);
                noPayNeeded = true;
            } else {
                cardContainer.setVisibility(View.VISIBLE);
                noPayNeeded = false;
            }
        }
    }

    /**
     * With the coupon flag false and a voucher selected, it returns that voucher's pay amount;
     * otherwise it returns the cashier's actual payment amount. The string is returned
     * unformatted, as the zero checks compare it.
     */
    public String getPayAmount() {
        String payAmount = "";
        if (!couponSelected && null != selectedVoucher) {
            payAmount = selectedVoucher.getActPayAmount();
        } else {
            payAmount = cashierResponse.getResultObject().getActPaymentAmount();
        }
        return payAmount;
    }

    /**
     * Reflects the last refreshPayInfo or updateCoupon call; it stays false before onCreate runs.
     */
    public boolean isNoPayNeeded() {
        return noPayNeeded;
    }

    /**
     * Can return a voucher even while the coupon flag is true, since the field is never cleared;
     * check the flag or use getPayAmount for the amount actually used.
     */
    public SPVoucherBO getSelectedVoucher() {
        return selectedVoucher;
    }
}
