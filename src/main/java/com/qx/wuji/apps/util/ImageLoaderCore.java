package com.qx.wuji.apps.util;

import android.graphics.Bitmap;

/**
 * Types of the runtime's image loading (ImageLoader).
 */
public class ImageLoaderCore {

    public interface ImageLoadCallback {
        void onBitmapLoaded(String url, Bitmap bitmap);
    }
}
