/*
 * Adapts a list of button labels for a list view: each row's position is both its index into
 * buttons and its item id. A row counts as destructive when its label text appears in
 * destructiveButtons.
 */
package com.velvilor.wallet.framework.widget.datepicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvilor.wallet.R;

import java.util.List;

/**
 * The alert view's button list; destructive buttons are shown in their warning colour.
 */
public class AlertButtonAdapter extends BaseAdapter {
    private final List<String> buttons;
    /**
     * May be null, which means no destructive buttons. Matching is by label equality, so two
     * buttons with the same label are coloured alike.
     */
    private final List<String> destructiveButtons;

    public AlertButtonAdapter(List<String> buttons, List<String> destructiveButtons) {
        this.buttons = buttons;
        this.destructiveButtons = destructiveButtons;
    }

    @Override
    public int getCount() {
        return buttons.size();
    }

    @Override
    public Object getItem(int position) {
        return buttons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every recycled view must come from the same item
        // layout.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.wifipay_item_alertbutton, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.tvAlert);
        String name = buttons.get(position);
        textView.setText(name);
        boolean destructive = destructiveButtons != null && destructiveButtons.contains(name);
        // The colour is set on every bind, either way, so a recycled row that was destructive does
        // not keep the warning colour.
        textView.setTextColor(parent.getResources().getColor(destructive
                ? R.color.wifipay_textColor_alert_button_destructive : R.color.wifipay_color_353535));
        return view;
    }
}
