/*
 * A ScrollView that forwards every scroll change to one optional ScrollViewListener. The listener
 * receives the new and old offsets after the ScrollView's own handling has run.
 */
package com.velvilor.wallet.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Description:scrollview scrollListener
 *
 */

public class SPObservableScrollView extends ScrollView {
    /**
     * Holds one listener only; setting another replaces it, and null turns forwarding off.
     */
    private ScrollViewListener scrollListener = null;

    public SPObservableScrollView(Context context) {
        super(context);
    }

    public SPObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SPObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scrolling behaves like a plain ScrollView.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
