/*
 * Adapts a list of application beans to a ListView, one row per bean showing its name and
 * subtitle. Subclasses choose which list of the configuration response to show through the
 * package-private constructor.
 */
package com.velvilor.wallet.home.bill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.home.homepage.bean.SPApplicationBean;
import com.velvilor.wallet.home.homepage.bean.SPApplicationResp;

import java.util.List;

/**
 * The settings page's service rows (the configuration's other services): name and subtitle.
 */
public class SettingAdapter extends BaseAdapter {
    private final Context context;
    private final List<SPApplicationBean> items;

    /**
     * Shows the response's listPay; resp and its resultObject must be non-null or this throws.
     */
    public SettingAdapter(Context context, SPApplicationResp resp) {
        this(context, resp.resultObject.listPay);
    }

    /**
     * Package-private so subclasses in this package can pass another list of the same response, as
     * the balance-page adapter does with listAlipay.
     */
    SettingAdapter(Context context, List<SPApplicationBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles the row view when one is given; otherwise a new row is inflated unattached for
        // the list to add.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.wifipay_setting_item, parent, false);
        SPApplicationBean item = items.get(position);
        ((TextView) view.findViewById(R.id.wifipay_setting_item_name)).setText(item.elementName);
        ((TextView) view.findViewById(R.id.wifipay_setting_item_sub_title)).setText(item.subTitle);
        return view;
    }
}
