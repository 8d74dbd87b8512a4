/*
 * A ListView whose measured height is capped at a maxHeight read from XML, with a default of 100
 * px when the attribute is absent. onMeasure swaps in an AT_MOST spec of that height before normal
 * measuring.
 */
package com.velvilor.wallet.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.velvilor.wallet.R;

public class SPConstraintHeightListView extends ListView {
    private float maxHeight = 100;

    public SPConstraintHeightListView(Context context) {
        this(context, null);
    }

    public SPConstraintHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPConstraintHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SPConstraintHeightListView, defStyleAttr, 0);
        int count = a.getIndexCount();
        for (int i = 0;
             i < count; i ++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.SPConstraintHeightListView_maxHeight) {
                // getDimension converts the XML value, such as dp, into pixels.
                maxHeight = a.getDimension(attr, -1);
            }
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int listMaxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The cap applies only when the parent offers at least maxHeight. With maxHeight 300 and
        // 500 offered, the list gets AT_MOST 300. With 200 offered, or an UNSPECIFIED spec of size
        // 0, the parent's spec is kept.
        if (maxHeight > -1 && maxHeight <= listMaxHeight) {
            // intValue truncates, so 300.7 px becomes 300.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Float.valueOf(maxHeight).intValue(), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
