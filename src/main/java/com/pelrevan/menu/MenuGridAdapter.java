/*
 * Feeds a SlideableGridView with menu items split into pages of four, or five in compact mode.
 * setData and the mode setters only change state; notifyDataChanged makes the grid refresh and ask
 * for page counts, views and bindings again. getPageCount, getPageItemCount and bindView all
 * divide by getItemsPerPage, so a mode change should be followed by notifyDataChanged to keep
 * pages and indices in step.
 */
package com.pelrevan.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qx.wuji.menu.viewpager.SlideableGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the menu items out in pages of one row, an icon over a title each; a click on an item goes
 * to the item's listener.
 */
class MenuGridAdapter extends SlideableGridView.GridItemAdapter {
    private final Context context;
    private List<WujiMenuItem> items = new ArrayList<>();
    private int menuStyle;
    /** Compact pages hold five items, others four. */
    private boolean compactMode;

    MenuGridAdapter(Context context) {
        this.context = context;
    }

    void setMenuStyle(int menuStyle) {
        this.menuStyle = menuStyle;
    }

    void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    void setData(List<WujiMenuItem> items) {
        // A null list becomes an empty one so the page maths never meets null. A non-null list is
        // kept by reference, so changes the caller makes later appear after notifyDataChanged.
        this.items = items == null ? new ArrayList<WujiMenuItem>() : items;
    }

    void notifyDataChanged() {
        refreshGrid();
    }

    int getItemsPerPage() {
        return compactMode ? 5 : 4;
    }

    @Override
    public int getPageCount() {
        // Ceiling division. For example, 7 items in compact mode give (7 + 4) / 5 = 2 pages, 8
        // items in normal mode give 11 / 4 = 2, and no items give 0.
        return (items.size() + getItemsPerPage() - 1) / getItemsPerPage();
    }

    @Override
    public int getPageItemCount(int page) {
        // The last page holds the remainder. For example, with 7 items in compact mode, page 1
        // gives min(5, 7 - 5) = 2.
        return Math.min(getItemsPerPage(), items.size() - page * getItemsPerPage());
    }

    @Override
    public View getView(int page, int index, View recycledView, ViewGroup parent) {
        // A recycled view already has the icon-and-title layout, so it is returned unchanged;
        // bindView fills in its content.
        if (recycledView != null) {
            return recycledView;
        }
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
        // 48dp converted to pixels for the screen density, e.g. 144 px at density 3.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        itemView.addView(new ImageView(context), new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView title = new TextView(context);
        title.setTextColor(0xff333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        title.setGravity(Gravity.CENTER);
        itemView.addView(title);
        return itemView;
    }

    @Override
    public void bindView(int page, int index, View view) {
        // Flat index from page and slot: page 1, slot 2 in compact mode reads item 7. bindView
        // relies on the child order from getView, with the icon at 0 and the title at 1.
        final WujiMenuItem item = items.get(page * getItemsPerPage() + index);
        ViewGroup itemView = (ViewGroup) view;
        ((ImageView) itemView.getChildAt(0)).setImageResource(item.getIcon());
        ((TextView) itemView.getChildAt(1)).setText(item.getTitle());
        view.setEnabled(item.isEnable());
        // Each bind sets a new listener for the current item, replacing the one a recycled view
        // carried.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuItemClickListener listener = item.getMenuItemClickListener();
                if (listener != null) {
                    listener.onMenuItemClick(v, item);
                }
            }
        });
    }
}
