/*
 * Fills a list widget with contact rows, each showing a masked payee name and a masked login name.
 * The list is handed in through setContactList after construction, and getView builds each row,
 * reusing recycled row views through a ViewHolder kept in the view's tag.
 */
package com.velvilor.wallet.charge_transfer_withdraw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvilor.core.util.StringMasker;
import com.velvilor.wallet.R;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPContactsDetail;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept as given; setting it does not notify observers, so the widget refreshes only after
     * notifyDataSetChanged.
     */
    private ArrayList<SPContactsDetail> contactList;

    public ContactAdapter(Context context) {
        this.context = context;
    }

    public void setContactList(ArrayList<SPContactsDetail> contactList) {
        this.contactList = contactList;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so no rows are requested.
        return contactList == null ? 0 : contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the inflate and
        // findViewById calls run only for new rows.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wifipay_item_transfer_linkman, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.wifipay_item_transfer_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.wifipay_item_transfer_number);
            convertView.setTag(holder);
        }
        String name = contactList.get(position).payeeName;
        if (TextUtils.isEmpty(name) || StringMasker.isInvalidName(name)) {
            // INVISIBLE rather than GONE keeps the name's space in the row.
            holder.nameView.setVisibility(View.INVISIBLE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            // Show only the last characters of the name, masking the rest
            if (name.length() > 2) {
                // Example: "abcde" gives "*de", a two-character "ab" gives "*b", and a
                // one-character name gives just "*".
                holder.nameView.setText("*" + name.substring(name.length() - 2));
            } else {
                holder.nameView.setText("*" + name.substring(1));
            }
        }
        String number = contactList.get(position).payeeLoginName;
        // Mask the 4th to 7th characters of the login name
        if (number == null || number.length() < 7) {
            // Values shorter than 7 characters are shown unmasked because substring(7) needs at
            // least 7.
            holder.numberView.setText(number);
        } else if (!StringMasker.needsFormatting(number)) {
            // Example: "abcdefghij" becomes "abc****hij"; exactly seven characters gives
            // "abc****".
            holder.numberView.setText(number.substring(0, 3) + "****" + number.substring(7));
        } else {
            holder.numberView.setText(StringMasker.format(number.substring(0, 3) + "****" + number.substring(7)));
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView numberView;
    }
}
