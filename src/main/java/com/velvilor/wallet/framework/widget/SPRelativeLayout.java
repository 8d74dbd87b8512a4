/*
 * Relative layout that, whenever performClick reports a handled click, creates a ClickAnimator for
 * itself on first use and calls its blockClicksBriefly.
 */
package com.velvilor.wallet.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SPRelativeLayout extends RelativeLayout {
    private ClickAnimator clickDispatcher;

    public SPRelativeLayout(Context context) {
        super(context);
    }

    public SPRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SPRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        boolean res = super.performClick();
        // performClick returns true only when an OnClickListener ran, so a layout with no listener
        // never creates the helper.
        if (res) {
            if (clickDispatcher == null) {
                clickDispatcher = new ClickAnimator(this);
            }
            clickDispatcher.blockClicksBriefly();
        }
        return res;
    }
}
