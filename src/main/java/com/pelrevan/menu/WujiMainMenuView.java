/*
 * Main menu view that builds a vertical column of a title text and a slidable grid, then hands
 * that column to the base class as content. setItems feeds the list into one lazily created
 * MenuGridAdapter, passing the current menu style and compact flag, so setMenuStyle must come
 * before setItems to take effect. The item count decides isPagingEnabled and therefore the
 * animation durations. Mode changes restyle the grid first and then the base views. The cover view
 * is only stored here, for MenuAnimators to animate.
 */
package com.pelrevan.menu;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qx.wuji.menu.viewpager.WujiAppMenuSlidableGridView;

import java.util.List;

/**
 * 主界面menuView
 */

public class WujiMainMenuView extends AbsWujiBaseMenuView {

    private WujiAppMenuSlidableGridView gridView;
    private MenuGridAdapter adapter;
    private List<WujiMenuItem> items;
    private int menuStyle;
    private boolean compactMode = false;
    private View coverView;

    public WujiMainMenuView(@NonNull Context context) {
        this(context, null);
    }

    public WujiMainMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WujiMainMenuView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The column and the grid both receive this view's attrs and defStyleAttr.
        LinearLayout linearLayout = new LinearLayout(context, attrs, defStyleAttr);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titleTextView = new TextView(context);
        titleTextView.setTextColor(0xff333333);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        titleTextView.setText(R.string.wujiapp_menu_dialog_title);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.wujiapps_main_menu_dialog_title_top_margin);
        layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.wujiapps_main_menu_dialog_title_left_margin);
        linearLayout.addView(titleTextView, layoutParams);

        gridView = new WujiAppMenuSlidableGridView(context, attrs, defStyleAttr);
        LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridView.setPadding(0, (int) mContext.getResources().getDimension(R.dimen.wujiapp_menu_gridview_padding_top), 0, 0);
        linearLayout.addView(gridView, gridLayoutParams);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The column has not been measured yet, so its height is 0 and addContent leaves the
        // background height unchanged.
        addContent(linearLayout, params);
    }

    @Override
    public boolean isPagingEnabled() {
        // True only for five or more items; null, empty or four items all give false.
        return this.items != null && this.items.size() > 0 && this.items.size() > 4;
    }

    @Override
    protected void setMode(WujiAppMenuMode mode) {
        gridView.setMode(mode);
        super.setMode(mode);
    }

    /**
     * Returns the grid to its first page.
     */
    void reset() {
        gridView.setCurrentPage(0);
    }

    void setMenuStyle(int menuStyle) {
        this.menuStyle = menuStyle;
    }

    /**
     * The adapter is created and attached only on the first call; later calls reuse it and just
     * refresh its style, compact flag and data. compactMode starts false.
     */
    void setItems(List<WujiMenuItem> items) {
        this.items = items;

        gridView.setGridPadding(0, 0, 0, 0);
        gridView.setIndicatorDrawables(R.drawable.menu_indicator_normal, R.drawable.menu_indicator_selected);
        gridView.setBackground(null);
        if (adapter == null) {
            adapter = new MenuGridAdapter(mContext);
            gridView.setGridItemAdapter(adapter);
        }
        adapter.setMenuStyle(this.menuStyle);
        adapter.setCompactMode(this.compactMode);
        adapter.setData(items);
        adapter.notifyDataChanged();

        this.items = items;
    }

    public void onDismissed() {

    }

    @Nullable
    public View getCoverView() {
        return coverView;
    }

    /**
     * Only the reference is kept; the cover is not added to this view here.
     */
    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }
}
