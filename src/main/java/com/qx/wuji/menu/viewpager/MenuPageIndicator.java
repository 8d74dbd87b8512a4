package com.qx.wuji.menu.viewpager;

import android.content.Context;

/** The app menu's page dots. */
public class MenuPageIndicator extends PointPageIndicator {
    public MenuPageIndicator(Context context) {
        super(context);
    }
}
