/*
 * Button with the borderless button style that, after each click a listener handled, calls
 * blockClicksBriefly on a ClickAnimator created on first use.
 */
package com.velvilor.wallet.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SPButton extends Button {

    private ClickAnimator clickAnimator;

    public SPButton(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public SPButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.borderlessButtonStyle);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SPButton(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed on; every constructor ends up using the borderless style
        // attribute.
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if (result) {
            if (clickAnimator == null) {
                clickAnimator = new ClickAnimator(this);
            }
            clickAnimator.blockClicksBriefly();
        }
        return result;
    }

}
