/*
 * Shows a dialog-styled picker over a list of vouchers passed in the launching intent, with a
 * footer row that stands for choosing none of them. Tapping a voucher marks only that voucher as
 * default-checked and clears the footer flag. Tapping the footer sets the flag and unchecks every
 * voucher. Either tap at once hands the updated list and the flag back to the caller through
 * returnResult, which closes the screen. The list is changed in place and shared with the adapter,
 * so each change is followed by notifyDataSetChanged.
 */
package com.velvilor.wallet.pay.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPImageView;
import com.velvilor.wallet.pay.pay.adapter.VoucherAdapter;
import com.velvilor.wallet.pay.pay.bean.SPVoucherBO;

import java.io.Serializable;
import java.util.List;

public class SPCouponActivity extends BaseActivity {

    private List<SPVoucherBO> couponList;
    private ListView couponListView;
    private View footerView;
    private SPImageView selectButton;
    /**
     * Mirrors the footer's selected state. It starts from the select_coupon_index extra and is
     * returned under the same key.
     */
    private boolean couponIndexSelected;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager themame = getWindowManager();
        LayoutParams layoutParams = getWindow().getAttributes();
        // The cast truncates the scaled width; for example, a 1080-pixel display gives 972.0, so
        // the window is 972 pixels wide.
        layoutParams.width = (int) (themame.getDefaultDisplay().getWidth() * 0.9f);
        getWindow().setAttributes(layoutParams);
        setTitleBarVisibility(View.GONE);
        setContentView(R.layout.wifipay_activity_select_coupon);

        if (Build.VERSION.SDK_INT > 11) {
            // Stops a touch outside the window from closing it. The screen then closes only
            // through a choice or the back-press dialog.
            setFinishOnTouchOutside(false);
        }
        // The extra is cast without a type check. If it is missing, couponList stays null, and
        // both click handlers test for that.
        couponList = (List<SPVoucherBO>) getIntent().getSerializableExtra("coupon_list");
        couponIndexSelected = getIntent().getBooleanExtra("select_coupon_index", false);
        // initViews reads both couponList and couponIndexSelected, so they must be set first.
        initViews();
    }

    private void initViews() {

        couponListView = (ListView) findViewById(R.id.wifipay_select_card_list);

        final VoucherAdapter voucherAdapter = new VoucherAdapter(this, couponList);

        couponListView.setAdapter(voucherAdapter);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoTrackHelper.trackItemClick(parent, view, position);
                if (SPCouponActivity.this.couponList != null && SPCouponActivity.this.couponList.get(position) != null) {
                    // Rewrites every entry so exactly one ends up checked; for example, tapping
                    // position 1 of three gives false, true, false.
                    for (int i = 0; i < couponList.size(); i++) {
                        SPVoucherBO voucher = SPCouponActivity.this.couponList.get(i);
                        if (i == position) {
                            voucher.setDefaultChecked(true);
                        } else {
                            voucher.setDefaultChecked(false);
                        }
                        couponList.set(i, voucher);
                    }
                    voucherAdapter.notifyDataSetChanged();
                    // Choosing a voucher clears the footer option, so a voucher and "none" are
                    // never both returned as selected.
                    selectButton.setSelected(false);
                    couponIndexSelected = false;
                    returnResult();
                }

            }
        });

        footerView = LayoutInflater.from(this).inflate(R.layout.wifipay_activity_coupon_listview_footer, null);
        // The footer becomes the last row of the list, so it scrolls together with the vouchers.
        couponListView.addFooterView(footerView);

        selectButton = (SPImageView) footerView.findViewById(R.id.wifipay_coupon_item_btn);
        // Restores the footer's check state from the flag that came in with the intent.
        if (couponIndexSelected) {
            selectButton.setSelected(true);
        } else {
            selectButton.setSelected(false);
        }

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackHelper.trackViewClick(view);
                // Vouchers are cleared only when the footer changes from unselected to selected. A
                // tap on a footer that is already selected goes straight to returning the current
                // state.
                if (!selectButton.isSelected()) {
                    selectButton.setSelected(true);
                    couponIndexSelected = true;

                    if (couponList != null && couponList.size() > 0) {

                        for (int i = 0; i < couponList.size(); i++) {
                            SPVoucherBO voucher = couponList.get(i);
                            voucher.setDefaultChecked(false);
                            couponList.set(i, voucher);
                        }
                        voucherAdapter.notifyDataSetChanged();
                    }
                }
                returnResult();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Asks for confirmation before leaving. The callback passed after the yes label finishes
        // the screen without calling setResult.
        showDialog("", getString(R.string.wifipay_give_up_transaction), getString(R.string.wifipay_common_yes), new AlertDialog2.NegativeListener() {
            @Override
            public void onNegative() {
                finish();
            }
        }, getString(R.string.wifipay_common_no), null);
    }

    /**
     * Returns the whole list, with each entry's defaultChecked flag, plus the footer flag, under
     * result code 3, then finishes. The list is cast to Serializable, so a list type that is not
     * serializable throws here.
     */
    private void returnResult() {
        Intent intent = new Intent();
        Bundle extra = new Bundle();
        extra.putSerializable("select_coupon", (Serializable) couponList);
        extra.putBoolean("select_coupon_index", couponIndexSelected);
        intent.putExtras(extra);
        setResult(3, intent);
        finish();
    }
}
