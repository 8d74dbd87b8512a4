/*
 * Text view that, after each click its listener handles, calls blockClicksBriefly on a
 * ClickAnimator it creates on first use and then reuses.
 */
package com.velvilor.wallet.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SPTextView extends TextView {

    private ClickAnimator clickTracker;

    public SPTextView(Context context) {
        super(context);
    }

    public SPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SPTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        // super.performClick returns true only when an OnClickListener was called, so clicks with
        // no listener never create the tracker.
        if (super.performClick()) {
            if (clickTracker == null) {
                clickTracker = new ClickAnimator(this);
            }
            clickTracker.blockClicksBriefly();
            return true;
        }
        return false;
    }
}
