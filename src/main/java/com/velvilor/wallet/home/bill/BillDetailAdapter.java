/*
 * Binds bill detail rows to a list. Each map row becomes a title and content pair in a reused item
 * view, read from named keys or from the map's only entry. The row list is held by reference, so
 * edits to it show on the next bind.
 */
package com.velvilor.wallet.home.bill;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;

import java.util.List;
import java.util.Map;

/**
 * The bill detail rows: title and content from a "bill_type"/"bill_content" map, or the key and value of a
 * single-entry reduce map. Rows of a completed bill with an activity link open that link.
 */
public class BillDetailAdapter extends BaseAdapter {
    /**
     * Each map is one row; getCount and getView index straight into this list, so it must be
     * non-null.
     */
    private final List<Map<String, Object>> rows;
    private final boolean completed;
    private final Context context;
    private final String activityInfo;

    public BillDetailAdapter(List<Map<String, Object>> rows, boolean completed, Context context, String activityInfo) {
        this.rows = rows;
        this.completed = completed;
        this.context = context;
        this.activityInfo = activityInfo;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when the list offers one; otherwise it inflates without
        // attaching, since the ListView adds the row itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.wifipay_home_bill_details_item, parent, false);
        Map<String, Object> row = rows.get(position);
        Object title = row.get("bill_type");
        Object content = row.get("bill_content");
        // A row with no bill_content key is read as a one-entry reduce map, and its first entry
        // gives title and content; for example {"Coupon": "-2.00"} shows Coupon and -2.00. Such a
        // map must not be empty, since next() would throw NoSuchElementException.
        if (!row.containsKey("bill_content")) {
            Map.Entry<String, Object> entry = row.entrySet().iterator().next();
            title = entry.getKey();
            content = entry.getValue();
        }
        ((TextView) view.findViewById(R.id.wifipay_bill_details_item_title)).setText(String.valueOf(title));
        ((TextView) view.findViewById(R.id.wifipay_bill_details_item_content)).setText(String.valueOf(content));
        // The context is cast to Activity for the browser, so an adapter that can get clickable
        // rows must be built with an Activity.
        if (completed && !TextUtils.isEmpty(activityInfo)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserLauncher.openBrowser((Activity) context, activityInfo);
                }
            });
        }
        return view;
    }
}
