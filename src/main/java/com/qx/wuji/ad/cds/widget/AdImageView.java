/*
 * Shows an ad picture by handing its URL to ImageLoaderCore; a null or empty URL leaves the
 * current image unchanged.
 */
package com.qx.wuji.ad.cds.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qx.wuji.apps.util.ImageLoaderCore;

/** An ad's picture, loaded from its URL. */
public class AdImageView extends ImageView {
    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        if (url != null && !url.isEmpty()) {
            ImageLoaderCore.loadImage(url, this);
        }
    }
}
