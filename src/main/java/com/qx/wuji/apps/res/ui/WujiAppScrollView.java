package com.qx.wuji.apps.res.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The runtime's scroll view, used in its dialog layouts. */
public class WujiAppScrollView extends ScrollView {
    public WujiAppScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
