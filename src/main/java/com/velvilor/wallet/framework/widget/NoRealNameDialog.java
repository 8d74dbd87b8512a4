/*
 * Shows a bottom-anchored payment confirmation sheet built from a cashier response. It shows the
 * product name, the amount and an optional discount row, and hands pay, close and back-key actions
 * to listeners typed by OrderConfirmDialog's interfaces. The public constructor only stores the
 * response, vouchers, coupon flag and trade number. onCreate then sizes the window, binds the
 * views and fills them, so the data must be supplied before the dialog is first shown. Pay, close
 * and back each dismiss the sheet only while the hosting Activity is not finishing, and then call
 * the matching listener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilor.core.util.MoneyUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.pay.activity.SPCouponActivity;
import com.velvilor.wallet.pay.pay.bean.SPCashierResultObject;
import com.velvilor.wallet.pay.pay.bean.SPVoucherBO;
import com.velvilor.wallet.pay.pay.respone.SPCashierRespone;
import com.velvilor.wallet.R;

import java.io.Serializable;
import java.util.List;

public class NoRealNameDialog extends Dialog {
    private TextView tvProductName;//商品名称
    private TextView tvProductAmount;//商品金额
    private SPButton btnPay;//付款按钮
    private SPImageButton btnClose;//关闭按钮
    private OrderConfirmDialog.OnPayListener payListener;
    private OrderConfirmDialog.OnCloseListener closeListener;
    private OrderConfirmDialog.OnBackListener backListener;
    private SPCashierRespone cashierResponse;
    private Context mContext;
    // 优惠项
    private TextView tvPayTotal;
    private TextView tvDiscounts;
    private TextView tvCouponTitle;
    private TextView tvCouponAmount;
    private RelativeLayout rlDiscounts;
    private List<SPVoucherBO> vouchers;
    private boolean couponSelected = false;
    private View discountLine;
    private String tradeNo;

    /**
     * Inflates the layout and requests no title before setContentView, because Android only
     * accepts window features before content is added.
     */
    private NoRealNameDialog(Context context, int theme) {
        super(context, theme);
        View layout = getLayoutInflater().inflate(
                R.layout.wifipay_activity_no_realname, null);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
    }

    /**
     * Only stores the data; nothing is drawn until onCreate. mContext is later cast to Activity
     * for the finishing checks and for startActivityForResult, so it has to be an Activity.
     */
    public NoRealNameDialog(Context context, SPCashierRespone cashierRespone,
                            List<SPVoucherBO> vouchers, boolean couponSelected,
                            String tradeNo) {
        this(context, R.style.wifipay_quick_option_dialog);
        this.cashierResponse = cashierRespone;
        this.mContext = context;
        this.vouchers = vouchers;
        this.couponSelected = couponSelected;
        this.tradeNo = tradeNo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams wl = null;
        if (window != null) {
            // A transparent background lets the layout's own shape show. BOTTOM gravity plus the
            // full display width turns the dialog into a bottom sheet.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            Display d = window.getWindowManager().getDefaultDisplay();
            wl = window.getAttributes();
            wl.width = d.getWidth();
            window.setAttributes(wl);
        }
        // Outside touches do not cancel, so the sheet closes only through the close button, the
        // pay button or the back key.
        setCanceledOnTouchOutside(false);
        initViews();
        // updateView writes into the views that initViews has just looked up, so this order is
        // required.
        updateView();
    }

    private void initViews() {
        tvProductName = (TextView) findViewById(R.id.wifipay_confirm_product_name);
        tvProductAmount = (TextView) findViewById(R.id.wifipay_confirm_product_amount);
        tvPayTotal = (TextView) findViewById(R.id.tv_pay_total);
        tvDiscounts = (TextView) findViewById(R.id.tv_discounts);
        tvCouponTitle = (TextView) findViewById(R.id.tv_coupon_title);
        tvCouponAmount = (TextView) findViewById(R.id.tv_coupon_amount);
        rlDiscounts = (RelativeLayout) findViewById(R.id.rl_discounts);
        btnPay = (SPButton) findViewById(R.id.wifipay_btn_pay);
        btnClose = (SPImageButton) findViewById(R.id.wifipay_confirm_close);
        discountLine = findViewById(R.id.view_disconut_line);
        btnPay.setOnClickListener(clickListener);
        btnClose.setOnClickListener(clickListener);
        setOnKeyListener(keyListener);
    }

    private void updateView() {

        // Without a response or result object, every view keeps its layout default.
        if (cashierResponse == null || cashierResponse.getResultObject() == null) {
            return;
        }
        SPCashierResultObject obj = cashierResponse.getResultObject();
        tvProductName.setText(obj.getBody());
        if (!TextUtils.isEmpty(obj.getActPaymentAmount())) {
            tvProductAmount.setText(String.format("¥%s", MoneyUtils.formatAmount(cashierResponse.getResultObject().getActPaymentAmount())));
        }

        // The check is on the exact string, so "0" hides the discount row and divider, while
        // "0.00" or "0.0" counts as a discount and shows them.
        if (TextUtils.isEmpty(obj.getDiscountAmount()) || "0".equals(obj.getDiscountAmount())) {
            rlDiscounts.setVisibility(View.GONE);
            discountLine.setVisibility(View.GONE);
        } else {
            discountLine.setVisibility(View.VISIBLE);
            rlDiscounts.setVisibility(View.VISIBLE);
            tvPayTotal.setText(String.format("订单金额：¥%s", MoneyUtils.formatAmount(cashierResponse.getResultObject().getOrigOrderAmount())));

            // Only the first discount detail's name is shown, paired with the total discount
            // amount. An empty details list leaves tvDiscounts with its layout text.
            if (cashierResponse.getResultObject().getDiscountDetails().size() > 0) {
                String dicountName = cashierResponse.getResultObject().getDiscountDetails().get(0).getDiscountName();
                tvDiscounts.setText(String.format("%s：-%s", dicountName, MoneyUtils.formatAmount(cashierResponse.getResultObject().getDiscountAmount())));
            }
        }
    }


    public void setOnPayListener(OrderConfirmDialog.OnPayListener listener) {
        this.payListener = listener;
    }

    public void setOnCloseListener(OrderConfirmDialog.OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setOnBackListener(OrderConfirmDialog.OnBackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * One listener serves both buttons and dispatches by view id. Each click is first passed to
     * the auto-tracker.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AutoTrackHelper.trackViewClick(v);
            int i = v.getId();
            if (i == R.id.wifipay_btn_pay) {
                // Dismissal is skipped while the host Activity is finishing, but the listener
                // below is still called in that case.
                if ((mContext != null) && !((Activity) mContext).isFinishing()) {
                    NoRealNameDialog.this.dismiss();
                }
                // The cashier result is reported under the "wallet_NoRealName" tag after onPay,
                // and only when a pay listener is set.
                if (payListener != null) {
                    payListener.onPay();
                    AnalyticsReporter.reportCashierResult(mContext, cashierResponse, tradeNo, "wallet_NoRealName");
                }

            } else if (i == R.id.wifipay_confirm_close) {
                if ((mContext != null) && !((Activity) mContext).isFinishing()) {
                    NoRealNameDialog.this.dismiss();
                }
                if (closeListener != null) {
                    closeListener.onClose();
                }
            } else if (i == R.id.rl_coupon) {
                openCouponList();
            }
        }
    };

    /**
     * Only the first back-key event is handled (repeat count 0), and only when a back listener is
     * set. Returning true consumes the event so the default back handling does not also run.
     * Without a back listener it returns false and the Dialog handles the key as usual.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                if (null != backListener) {
                    if ((mContext != null) && !((Activity) mContext).isFinishing()) {
                        NoRealNameDialog.this.dismiss();
                    }
                    backListener.onBackKey();
                    return true;
                }
            }
            return false;
        }

    };

    /**
     * Puts the vouchers under "coupon_list" and the coupon flag under "select_coupon_index" only
     * when the list is non-empty; otherwise the coupon screen starts with no extras. Request code
     * 3 routes the result to the host Activity's onActivityResult.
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


}
