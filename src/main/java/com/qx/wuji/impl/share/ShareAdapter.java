/*
 * List adapter for the share menu. Each ShareItem is bound to an icon and title row, and a tap
 * reports that item's id to the listener set on the adapter.
 */
package com.qx.wuji.impl.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.wuji.demo.test.R;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ItemHolder> {

    private Context mContext;
    private List<ShareItem> items;
    private ItemClickListener itemClickListener;


    public ShareAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Replaces the list outright and redraws every row. The list is held, not copied, so later
     * changes to it need another notify.
     */
    public void setItems(List<ShareItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_share_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final ShareItem item = items.get(position);
        holder.iconView.setImageResource(item.getIconRes());
        holder.titleView.setText(item.getTitleRes());
        // The listener is read at tap time, so it can be set after binding; without one the tap is
        // ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows until setItems is called, so binding never touches a null list.
        return items != null ? items.size() : 0;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        public ItemHolder(View view) {
            super(view);
            // item_share_menu must give its views these support-library ids, icon and title, or
            // the lookups return null.
            iconView = (ImageView) view.findViewById(android.support.v4.R.id.icon);
            titleView = (TextView) view.findViewById(android.support.v4.R.id.title);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int id);
    }
}
