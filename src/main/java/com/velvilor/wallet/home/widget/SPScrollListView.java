package com.velvilor.wallet.home.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The bill detail rows at their full content height.
 */
public class SPScrollListView extends SPSettingListView {
    public SPScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
