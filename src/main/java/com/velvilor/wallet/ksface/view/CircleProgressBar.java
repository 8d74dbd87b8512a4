/*
 * A ProgressBar subclass that adds no behaviour; its look and progress come from ProgressBar and
 * its attributes.
 */
package com.velvilor.wallet.ksface.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The liveness step's countdown indicator.
 */
public class CircleProgressBar extends ProgressBar {
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
