/*
 * A GridView that measures to the full height of its content rather than scrolling, so every row
 * shows when it sits inside a scroll view.
 */
package com.velvilor.wallet.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SPScrollGridView extends GridView {

    protected SPScrollGridView() {
        super(null);
    }

    public SPScrollGridView(Context context) {
        super(context);
    }

    public SPScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SPScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a MeasureSpec.
     * Used with AT_MOST, it lets the grid take whatever height its rows need.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // expand to full content height so the grid can sit inside a scroll view
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

}
