package com.qx.wuji.menu.viewpager;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** One page of a SlideableGridView: a row of equal columns filled from the grid item adapter. */
public class WujiGridPageView extends LinearLayout {
    private SlideableGridView.GridItemAdapter adapter;

    public WujiGridPageView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setGridItemAdapter(SlideableGridView.GridItemAdapter adapter) {
        this.adapter = adapter;
    }

    /** Shows the items of the page. */
    public void bindPage(int begin, int page) {
        removeAllViews();
        int count = adapter.getPageItemCount(page);
        setWeightSum(Math.max(count, adapter.getPageItemCount(0)));
        for (int index = 0; index < count; index++) {
            View item = adapter.getView(page, index, null, this);
            adapter.bindView(page, index, item);
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
