/*
 * Feeds a list view with one row per bank card, followed by a last row for adding a card. Card
 * rows reuse recycled views through a tag holder. They are filled with a logo and a background
 * image chosen by bank code, the bank name, a credit or debit label and the card number. The
 * trailing row is inflated anew each time and, when tapped, records the click and asks the owning
 * SPBankCardManagerActivity to start binding a card. getCount and getItemViewType keep that extra
 * row at the position equal to the card count, as its own view type.
 */
package com.velvilor.wallet.bindcard.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilor.imageloader.ImageLoader;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bindcard.bean.SPBankCard;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.home.bankcard.activity.SPBankCardManagerActivity;

import java.util.ArrayList;

public class BankCardAdapter extends BaseAdapter {
    /**
     * Never null after construction. It is the caller's list itself, so the caller's changes show
     * up once the adapter is refreshed.
     */
    private ArrayList<SPBankCard> cards;
    /**
     * Must be an SPBankCardManagerActivity for the add-card click to work, because the click
     * listener casts it to that type.
     */
    private BaseActivity activity;


    @Override
    public Object getItem(int position) {
        return getBankCard(position);
    }

    public BankCardAdapter(BaseActivity activity, ArrayList<SPBankCard> bankNames) {
        this.activity = activity;
        if (bankNames == null) {
            this.cards = new ArrayList<>();
        } else {
            this.cards = bankNames;
        }
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        // The position equal to the card count is the add-card row. With 3 cards, positions 0 to 2
        // are cards and position 3 is the add row.
        int count = cards == null ? 0 : cards.size();
        if (i == count) {
            // The add row ignores any recycled view and always inflates a fresh one.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wifipay_manager_bankcard_newcard, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackHelper.trackViewClick(v);
                    ((SPBankCardManagerActivity) activity).startBindCard();
                }
            });
        } else {
            BankCardViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wifipay_manager_bankcard_item, null);
                viewHolder = new BankCardViewHolder(view);
                view.setTag(viewHolder);
            } else {
                // A recycled view here comes from a card row, because getItemViewType gives the
                // add row its own type, so its tag holds a holder.
                viewHolder = (BankCardViewHolder) view.getTag();
            }
            SPBankCard bankCard = cards.get(i);
            // Image addresses are built from the lowercased bank code, so codes ABC and abc share
            // the same images. An empty code leaves the address empty, and only the placeholder
            // resource is supplied.
            String logUrl = "";
            if (!TextUtils.isEmpty(bankCard.bankCode)) {
                logUrl = "http://images.example/bank_pic/" + bankCard.bankCode.toLowerCase() + "/log/log.png";
            }
            ImageLoader.getInstance().loadWithPlaceholder(logUrl,
                    viewHolder.bankLogo, R.drawable.wifipay_banklogo_default, 0);
            viewHolder.bankName.setText(bankCard.bankName);
            String bankBgUrl = "";
            if (!TextUtils.isEmpty(bankCard.bankCode)) {
                bankBgUrl = "http://images.example//bank_pic/bank_bg/" + bankCard.bankCode.toLowerCase() + ".png";
            }
            ImageLoader.getInstance().loadWithPlaceholder(bankBgUrl, viewHolder.watermark, R.drawable.wifipay_bankbg_default, 0);
            // Only the exact value CR selects the credit label; any other type, including null,
            // shows the debit label.
            if (TextUtils.equals(bankCard.cardType, "CR")) {
                viewHolder.bankType.setText(R.string.wifipay_credit_card);
            } else {
                viewHolder.bankType.setText(R.string.wifipay_debit_card);
            }
            viewHolder.bankNumber.setText(bankCard.cardNo);
        }
        return view;
    }

    @Override
    public int getCount() {
        // One more than the card count, to make room for the add row; an empty list still yields a
        // single row.
        return cards == null ? 1 : cards.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == cards.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The index must be below the card count. The trailing add row has no card, so getItem at that
     * position throws.
     */
    public SPBankCard getBankCard(int index) {
        return cards.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class BankCardViewHolder {
        RelativeLayout itemBg;
        ImageView bankLogo;
        TextView bankName;
        TextView bankType;
        TextView bankNumber;
        ImageView watermark;

        BankCardViewHolder(View itemView) {
            this.itemBg = (RelativeLayout) itemView.findViewById(R.id.wifipay_bank_manager_itembg);
            this.bankLogo = (ImageView) itemView.findViewById(R.id.wifipay_manager_bank_logo);
            this.bankName = (TextView) itemView.findViewById(R.id.wifipay_manager_bank_name);
            this.bankType = (TextView) itemView.findViewById(R.id.wifipay_manager_bank_type);
            this.bankNumber = (TextView) itemView.findViewById(R.id.wifipay_manager_bank_number);
            this.watermark = (ImageView) itemView.findViewById(R.id.wifipay_bank_manager_watermark);
        }
    }
}
