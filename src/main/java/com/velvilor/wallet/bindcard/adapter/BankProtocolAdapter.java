/*
 * Shows a list of protocol entries as rows that display only each entry's title, reusing recycled
 * rows through a tag holder.
 */
package com.velvilor.wallet.bindcard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.bindcard.bean.SPBankProtocolBO;

import java.util.ArrayList;

public class BankProtocolAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SPBankProtocolBO> protocols;

    public BankProtocolAdapter(Context context, ArrayList<SPBankProtocolBO> protocols) {
        this.mContext = context;
        // The list is used as given and must not be null, because getCount calls size on it.
        this.protocols = protocols;
    }

    @Override
    public int getCount() {
        return protocols.size();
    }

    @Override
    public Object getItem(int position) {
        return protocols.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProtocolViewHolder protocolViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifipay_protocol_item, null);
            protocolViewHolder = new ProtocolViewHolder(convertView);
            convertView.setTag(protocolViewHolder);
        } else {
            protocolViewHolder = (ProtocolViewHolder) convertView.getTag();
        }
        String name = protocols.get(position).getTitle();
        // A row with an empty title is set to blank text, so a recycled row does not keep the
        // previous title.
        if (protocols.get(position) != null && !TextUtils.isEmpty(name)) {
            protocolViewHolder.protocolName.setText(name);
        } else {
            protocolViewHolder.protocolName.setText("");
        }
        return convertView;
    }

    static class ProtocolViewHolder {
        TextView protocolName;

        ProtocolViewHolder(View protocolView) {
            this.protocolName = (TextView) protocolView.findViewById(R.id.tv_protocol_name);
        }
    }
}
