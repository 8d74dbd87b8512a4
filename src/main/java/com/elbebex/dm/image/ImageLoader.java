package com.elbebex.dm.image;

import android.content.Context;
import android.widget.ImageView;

import com.qx.wuji.apps.util.ImageLoaderCore;

/** Loads the download list's app icons. */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * The same static instance comes back for any context.
     */
    public static ImageLoader getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Hands the url and view to ImageLoaderCore.loadImage.
     */
    public void loadImage(String url, ImageView view, boolean round) {
        ImageLoaderCore.loadImage(url, view);
    }
}
