/*
 * Fills the home grid's RecyclerView with one cell per sub-app and sends every cell click to one
 * shared listener. Each cell's icon comes from the app's fields and the advert cache's first-open
 * timestamp. The app list is held by reference and read on every bind.
 */
package com.velvilor.wallet.home.bill;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.imageloader.ImageLoader;
import com.velvilor.wallet.R;
import com.velvilor.wallet.home.advert.cache.AdvertCache;
import com.velvilor.wallet.home.bean.SPHomeImageType;
import com.velvilor.wallet.home.bean.SPSubApp;
import com.velvilor.wallet.home.listener.ViewClickListener;

import java.util.List;

/**
 * The home grid's sub-apps: icon and name. The icon is the built-in one when set, else the index icon until the
 * sub-app is first opened (same key as SubAppLauncher), the activity icon, or the plain icon. A click hands the
 * item's view to the listener.
 */
public class SPHomeGridAdapter extends RecyclerView.Adapter<SPHomeGridAdapter.Holder> {
    private final Context context;
    private final List<SPSubApp> apps;
    /**
     * May stay null, and clicks are then ignored; the lambda reads it at click time, so setting it
     * after binding still takes effect.
     */
    private ViewClickListener viewClickListener;

    public SPHomeGridAdapter(Context context, List<SPSubApp> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setViewClickListener(ViewClickListener listener) {
        this.viewClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.wifipay_home_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SPSubApp app = apps.get(position);
        holder.name.setText(app.name);
        // -1 marks no built-in icon; any other value is a drawable resource that wins over every
        // URL.
        if (app.defaultIcon != -1) {
            holder.icon.setImageResource(app.defaultIcon);
        } else {
            String url = app.iconUrl;
            // The index icon shows only while no timestamp is stored under the app id plus
            // "home5.0.3"; for example, id 12 is looked up as "12home5.0.3". Once a timestamp
            // exists, an INDEX_ICON app falls back to iconUrl.
            if (SPHomeImageType.INDEX_ICON.getType().equals(app.iconShowType)
                    && AdvertCache.getTimestamp(app.id + "home5.0.3") == null) {
                url = app.indexIconUrl;
            } else if (SPHomeImageType.ACTIVITY_ICON.getType().equals(app.iconShowType)) {
                url = app.activityIconUrl;
            }
            // No image load starts when the chosen URL is null, such as an absent activity icon.
            if (url != null) {
                ImageLoader.getInstance().loadInto(url, holder.icon);
            }
        }
        // The listener receives the clicked cell view, not its position or app, so callers must
        // map the view back to an item themselves.
        holder.itemView.setOnClickListener(v -> {
            if (viewClickListener != null) {
                viewClickListener.onViewClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Looks up both child views once per created cell, so a bind does not search the view tree
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.wifipay_home_grid_item_icon);
            name = (TextView) view.findViewById(R.id.wifipay_home_grid_item_name);
        }
    }
}
