/*
 * Bottom-anchored payment confirmation that shows the product, the amount, any discount and the
 * available vouchers, and hands control back through pay, close and back listeners. The
 * six-argument constructor chains to the theme constructor, which inflates and sets the layout
 * immediately. It then stores the payment parameters and vouchers that updateView reads when
 * onCreate runs on the first show. Tapping pay, when a pay listener is set, reports the cashier
 * result and passes the voucher list to onPay. Tapping the voucher row dismisses the dialog and
 * starts the voucher list Activity for a result. The context is cast to Activity throughout, so it
 * must be one.
 */
package com.velvilor.wallet.framework.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.core.util.MoneyUtils;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.pay.activity.SPCouponActivity;
import com.velvilor.wallet.pay.bean.SPStartPayParams;
import com.velvilor.wallet.pay.pay.bean.SPVoucherBO;
import com.velvilor.wallet.pay.pay.payflow.PayFlowHelper;
import com.velvilor.wallet.pay.pay.respone.SPCashierRespone;
import com.velvilor.wallet.R;

import java.io.Serializable;
import java.util.List;

/**
 * Decsription:优惠券选项框
 */
public class CouponPayDialog extends Dialog {
    private Context mContext;
    private SPStartPayParams payParams;
    /**
     * Always this instance; the voucher-row click dismisses through it.
     */
    private CouponPayDialog selfDialog;
    private List<SPVoucherBO> vouchers;//优惠券
    /**
     * When true, the voucher row shows how many vouchers are available rather than a default
     * voucher's reduction, and the flag is passed on to the voucher list.
     */
    private boolean selectCouponIndex;//是否选券回调

    private TextView productNameView, productAmountView,
            totalAmountView, discountView, originalAmountView, couponTitleView;
    /**
     * 优惠券可用数量或减免金额
     */
    private TextView couponAmountView;
    private SPButton payButton;
    private SPImageButton closeButton;
    private RelativeLayout discountLayout, originalLayout, couponLayout;
    private PayListener payListener;
    private CloseListener closeListener;
    private BackListener backListener;
    /**
     * 打点标识
     */
    private SPCashierRespone cashierResponse;
    /**
     * Sent with cashierResponse in the analytics report made on pay.
     */
    private String payType;

    /**
     * These fields are assigned after the chained constructor has already set the content view,
     * but before onCreate, which is where updateView reads them.
     */
    public CouponPayDialog(@NonNull Context context, SPStartPayParams payParams, List<SPVoucherBO> vouchers, boolean selectCouponIndex, SPCashierRespone cashierRespone, String payType) {
        this(context, R.style.wifipay_quick_option_dialog);
        this.payParams = payParams;
        this.mContext = context;
        this.vouchers = vouchers;
        this.selectCouponIndex = selectCouponIndex;
        selfDialog = this;
        this.cashierResponse = cashierRespone;
        this.payType = payType;
    }

    public CouponPayDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The layout is set here rather than in onCreate, so the views exist as soon as the dialog
        // is constructed.
        View view = this.getLayoutInflater().inflate(R.layout.wifipay_activity_add_card_pay, null);
        // Requested before setContentView, as the window requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(view);
        selfDialog = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Anchors the sheet at the bottom and sets its width to the full display width in pixels.
        window.setGravity(Gravity.BOTTOM);
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = d.getWidth();
        window.setAttributes(p);
        setCanceledOnTouchOutside(false);
        initViews();
        // Runs after initViews because it fills the fields that initViews looks up.
        updateView();
    }

    private void initViews() {
        productNameView = (TextView) findViewById(R.id.wifipay_confirm_product_name);
        productAmountView = (TextView) findViewById(R.id.wifipay_confirm_product_amount);
        totalAmountView = (TextView) findViewById(R.id.tv_pay_total);
        originalAmountView = (TextView) findViewById(R.id.tv_original);
        discountView = (TextView) findViewById(R.id.tv_discounts);
        discountLayout = (RelativeLayout) findViewById(R.id.rl_discounts);
        couponLayout = (RelativeLayout) findViewById(R.id.rl_coupon);
        originalLayout = (RelativeLayout) findViewById(R.id.layout_original);
        payButton = (SPButton) findViewById(R.id.wifipay_btn_pay);
        closeButton = (SPImageButton) findViewById(R.id.wifipay_confirm_close);
        couponTitleView = (TextView) findViewById(R.id.tv_coupon_title);
        couponAmountView = (TextView) findViewById(R.id.tv_coupon_amount);
        payButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        couponLayout.setOnClickListener(clickListener);
        this.setOnKeyListener(keyListener);
    }

    /**
     * Fills the views from payParams.productInfo in a fixed order in which later steps overwrite
     * earlier ones. For example, the headline amount is first the actual or product amount, then,
     * when a default voucher applies, that voucher's pay amount. Nothing is filled when payParams
     * or its productInfo is null. Any exception stops the update at the point where it happened
     * and is only printed, so the views set before that point keep their new values.
     */
    protected void updateView() {
        try {
            if (payParams != null && payParams.productInfo != null) {
                if (payParams.productInfo.productAccountName != null) {
                    // With an account name, the line is "向 " followed by the account name and the
                    // product name, run together.
                    productNameView.setText("向 " + payParams.productInfo.productAccountName + payParams.productInfo.productName);
                } else {
                    productNameView.setText(payParams.productInfo.productName);
                }

                //实付金额可能为空
                if (!TextUtils.isEmpty(payParams.productInfo.actPaymentAmount)) {
                    // Prefers the actual payment amount and falls back to the product amount; both
                    // are formatted to two decimals.
                    productAmountView.setText("¥" + MoneyUtils.toTwoDecimals(payParams.productInfo.actPaymentAmount));
                } else {
                    productAmountView.setText("¥" + MoneyUtils.toTwoDecimals(payParams.productInfo.productAmount));
                }
                //优惠信息
                if (!TextUtils.isEmpty(payParams.productInfo.discountAmount) && !TextUtils.isEmpty(payParams.productInfo.productDiscountsDesc)) {
                    //折扣
                    discountLayout.setVisibility(View.VISIBLE);
                    // This block runs only when both the discount amount and its description are
                    // present. Here totalAmountView gets the original order amount and
                    // originalAmountView the product amount.
                    totalAmountView.setText("订单金额：" + MoneyUtils.toTwoDecimals(payParams.productInfo.origOrderAmount));
                    discountView.setText(payParams.productInfo.productDiscountsDesc + "：-" + MoneyUtils.toTwoDecimals(payParams.productInfo.discountAmount));
                    originalAmountView.setText("订单金额：¥" + MoneyUtils.toTwoDecimals(payParams.productInfo.productAmount));
                } else {
                    discountLayout.setVisibility(View.GONE);
                }

                //优惠券信息
                if (vouchers != null && vouchers.size() > 0) {
                    // Example: with three vouchers and the flag set, the amount text reads "3张可用"
                    // and the original-amount row is hidden.
                    if (selectCouponIndex) {
                        couponTitleView.setText("优惠券");
                        couponAmountView.setText(vouchers.size() + "张可用");
                        originalLayout.setVisibility(View.GONE);
                    } else {
                        // Otherwise the voucher picked by PayFlowHelper supplies the row title,
                        // the reduction shown as "-¥" plus the amount, and the headline amount,
                        // which replaces the value set above.
                        SPVoucherBO defaultCoupon = PayFlowHelper.getDefaultVoucher(vouchers);
                        couponTitleView.setText(defaultCoupon.getTitle());
                        couponAmountView.setText(String.format("-¥%s", MoneyUtils.formatAmount(defaultCoupon.getReduceAmount())));
                        couponAmountView.setVisibility(View.VISIBLE);
                        productAmountView.setText("¥" + MoneyUtils.formatAmount(defaultCoupon.getActPayAmount()));
                        originalAmountView.setText("订单金额：¥" + payParams.productInfo.origOrderAmount);
                    }
                } else {//无可用优惠券
                    // With no vouchers, the whole voucher row is hidden.
                    couponLayout.setVisibility(View.GONE);
                }

                // Hides the original-amount row when there is neither a discount nor a voucher;
                // the selecting branch above may already have hidden it.
                if ((TextUtils.isEmpty(payParams.productInfo.discountAmount) || TextUtils.isEmpty(payParams.productInfo.productDiscountsDesc)) &&
                        (vouchers == null || vouchers.size() <= 0)) {
                    originalLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on view id. Pay and close dismiss first unless the Activity is finishing, then
     * call their listener. For pay, the analytics report is sent only when a pay listener is set,
     * just before onPay receives the voucher list. The voucher row dismisses without that check
     * and then opens the voucher list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AutoTrackHelper.trackViewClick(v);
            int id = v.getId();
            if (id == R.id.wifipay_btn_pay) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    dismiss();
                }
                if (payListener != null) {
                    AnalyticsReporter.reportCashierResult(mContext, cashierResponse, payType, "wallet_RealNameNoPayType");
                    payListener.onPay(vouchers);
                }
            } else if (id == R.id.wifipay_confirm_close) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    dismiss();
                }
                if (closeListener != null) {
                    closeListener.onClose();
                }
            } else if (id == R.id.rl_coupon) {
                selfDialog.dismiss();
                openCouponList();
            }
        }
    };

    /**
     * Handles only a back key with repeat count 0, and only when a back listener is set: it
     * dismisses unless the Activity is finishing, calls onBack and consumes the event. Otherwise
     * it returns false, so the dialog's default back handling runs.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean isBack = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (backListener != null) {
                    if (mContext != null && !((Activity) mContext).isFinishing()) {
                        dismiss();
                    }
                    backListener.onBack();
                    isBack = true;
                }
            }
            return isBack;
        }
    };

    public interface PayListener {
        void onPay(List<SPVoucherBO> vouchers);
    }

    public void setPayListener(PayListener listener) {
        this.payListener = listener;
    }

    public interface CloseListener {
        void onClose();
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public interface BackListener {
        void onBack();
    }

    public void setBackListener(BackListener listener) {
        this.backListener = listener;
    }

    /**
     * The result comes back to the host Activity's onActivityResult with request code 3, which
     * that Activity has to match.
     */
    private void openCouponList() {
        Intent intent = new Intent(mContext, SPCouponActivity.class);
        // Extras are added only for a non-empty list, so the started Activity may receive none.
        if (vouchers != null && vouchers.size() > 0) {
            Bundle bundle = new Bundle();
            // The cast requires the list's implementation to be Serializable, as ArrayList is.
            bundle.putSerializable("coupon_list", (Serializable) vouchers);
            bundle.putBoolean("select_coupon_index", selectCouponIndex);
            intent.putExtras(bundle);
        }
        ((Activity) mContext).startActivityForResult(intent, 3);
    }
}
