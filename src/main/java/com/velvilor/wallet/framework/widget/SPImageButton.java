/*
 * An ImageButton that, after each click that super.performClick reports as handled, calls
 * blockClicksBriefly on a ClickAnimator. The ClickAnimator is created lazily on the first handled
 * click and is tied to this button.
 */
package com.velvilor.wallet.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SPImageButton extends ImageButton {
    private ClickAnimator clickReporter;

    public SPImageButton(Context context) {
        super(context);
    }

    public SPImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SPImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        boolean clicked = super.performClick();
        if (clicked) {
            if (null == clickReporter) {
                clickReporter = new ClickAnimator(this);
            }
            clickReporter.blockClicksBriefly();
        }
        return clicked;
    }
}
