package com.qx.wuji.apps.res.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The runtime's image view, used in its layouts. */
public class WujiBaseImageView extends ImageView {
    public WujiBaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
