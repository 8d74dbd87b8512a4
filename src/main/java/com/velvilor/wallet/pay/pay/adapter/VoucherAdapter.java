/*
 * Adapts a list of vouchers for an AdapterView. Each SPVoucherBO is drawn into an inflated coupon
 * row showing amount, condition, title, expiry and a selected marker. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag.
 */
package com.velvilor.wallet.pay.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.framework.widget.SPImageView;
import com.velvilor.wallet.pay.pay.bean.SPVoucherBO;

import java.util.List;

public class VoucherAdapter extends BaseAdapter {

    private List<SPVoucherBO> voucherList;
    private Context context;

    /**
     * The list reference is stored as given, so changes to the caller's list show up after
     * notifyDataSetChanged. The list must not be null, because getCount reads its size.
     */
    public VoucherAdapter(Context context, List<SPVoucherBO> voucherBOList) {
        this.context = context;
        voucherList = voucherBOList;
    }


    @Override
    public int getCount() {
        return voucherList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return voucherList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the item id, so an id follows the position rather than the
        // voucher when the list changes.
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up. Recycled rows get their holder
        // back from the tag stored under wifipay_tag_1, so both places must use the same key.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.wifipay_activity_selectcoupon_item, null);
            holder = new ViewHolder();
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.conditionView = (TextView) convertView.findViewById(R.id.tv_use_condition);
            holder.couponView = (TextView) convertView.findViewById(R.id.tv_coupon);
            holder.validityView = (TextView) convertView.findViewById(R.id.tv_validity_data);
            holder.checkView = (SPImageView) convertView.findViewById(R.id.wifipay_coupon_item_btn);
            convertView.setTag(R.id.wifipay_tag_1, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.wifipay_tag_1);
        }
        if (voucherList != null) {
            SPVoucherBO  spVoucherBO = voucherList.get(arg0);
            if (null != spVoucherBO) {
                holder.amountView.setText(spVoucherBO.getDiscount());
                holder.conditionView.setText(spVoucherBO.getCondition());
                holder.couponView.setText(spVoucherBO.getTitle());
                holder.validityView.setText(spVoucherBO.getExpireTime());

                // Both branches set the selected state explicitly, so a recycled row never keeps
                // the previous voucher's selection.
                if (spVoucherBO.isDefaultChecked()) {
                    holder.checkView.setSelected(true);
                } else {
                    holder.checkView.setSelected(false);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        TextView amountView; //抵用券金额
        TextView conditionView;//使用条件
        TextView couponView;//抵用券标题
        TextView validityView;//有效日期
        SPImageView checkView;//抵用券是否被选中
    }


}
