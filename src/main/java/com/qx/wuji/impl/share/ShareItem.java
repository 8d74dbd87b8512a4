/*
 * Immutable share-menu entry pairing a numeric id, reported on tap, with a drawable and a string
 * resource. The annotations let lint check the resource types.
 */
package com.qx.wuji.impl.share;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class ShareItem {
    private int mId;
    @DrawableRes
    private int iconRes;
    @StringRes
    private int titleRes;

    public ShareItem(int id, int iconRes, int titleRes) {
        mId = id;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public int getId() {
        return mId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
