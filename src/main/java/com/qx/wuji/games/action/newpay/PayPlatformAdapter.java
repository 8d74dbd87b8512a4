/*
 * Lists the payment platforms as rows, each with an icon, a name and a checkbox. A tap marks the
 * tapped bean checked and every other bean unchecked in the shared list. It then rebinds all rows
 * so the checkboxes follow the beans, and tells the listener which bean was chosen. The checkbox
 * state shown always comes from the beans, never from the view itself.
 */
package com.qx.wuji.games.action.newpay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.wuji.apps.R;

import java.util.List;

public class PayPlatformAdapter extends RecyclerView.Adapter<PayPlatformAdapter.PlatformViewHolder> {
    private Context context;
    private List<PayPlatformBean> payPlatforms;
    private PayPlatformSelectListener selectListener;

    /**
     * Stays -1 until the first tap; afterwards it holds the adapter position of the last tapped
     * row.
     */
    private int selectedPosition = -1;

    public PayPlatformAdapter(Context context, List<PayPlatformBean> platformBeans, PayPlatformSelectListener selectListener) {
        this.context = context;
        this.payPlatforms = platformBeans;
        this.selectListener = selectListener;
    }

    @Override
    public PlatformViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wuji_game_cashier_item, parent, false);
        PlatformViewHolder viewHolder = new PlatformViewHolder(itemView);
        // The listener is attached once per holder and reads the holder's position at click time,
        // so it stays correct when the holder is rebound to another row.
        setItemClickListener(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PlatformViewHolder viewHolder, int position) {
        PayPlatformBean platformBean;
        if (null != payPlatforms) {
            platformBean = payPlatforms.get(position);
            viewHolder.nameView.setText(platformBean.getPayPlatform());
            // srcId is used as a drawable resource id.
            viewHolder.iconView.setImageDrawable(context.getResources().getDrawable(platformBean.getSrcId()));
            viewHolder.checkBox.setChecked(platformBean.isChecked());
        }
    }

    @Override
    public int getItemCount() {
        return null == payPlatforms ? 0 : payPlatforms.size();
    }

    private void setItemClickListener(final PlatformViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the holder has no adapter position, getAdapterPosition gives -1. No index
                // then matches, every bean is unchecked, and the listener gets null.
                selectedPosition = holder.getAdapterPosition();
                PayPlatformBean platform = selectPlatform(selectedPosition);
                // Rebinds all rows, so the previously checked row also shows its box cleared.
                notifyDataSetChanged();
                notifySelected(holder, platform);
            }
        });
    }

    private PayPlatformBean selectPlatform(int position) {
        PayPlatformBean platform = null;
        PayPlatformBean modePlatform;
        // A click can only come from a bound row, and getItemCount is 0 for a null list, so
        // payPlatforms is not null here; null entries are skipped.
        for (int index = 0; index < payPlatforms.size(); index++) {
            modePlatform = payPlatforms.get(index);
            if (null == modePlatform) {
                continue;
            }
            if (position == index) {
                modePlatform.setChecked(true);
                platform = modePlatform;
            } else {
                modePlatform.setChecked(false);
            }

        }
        return platform;
    }

    private void notifySelected(PlatformViewHolder holder, PayPlatformBean platform) {
        if (null != selectListener) {
            selectListener.onPlatformSelected(holder.itemView, selectedPosition, platform);
        }
    }


    class PlatformViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private CheckBox checkBox;

        public PlatformViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imageview);
            nameView = itemView.findViewById(R.id.pay_text);
            checkBox = itemView.findViewById(R.id.cb_pay);
        }
    }
}
