package com.qx.wuji.apps.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Types of the runtime's image loading (ImageLoader).
 */
public class ImageLoaderCore {

    public interface ImageLoadCallback {
        void onBitmapLoaded(String url, Bitmap bitmap);
    }

    /** Shows the picture at url in the view once it has loaded (ImageLoader's cache). */
    public static void loadImage(String url, final ImageView view) {
        Bitmap bitmap = ImageLoader.getBitmap(url, "ImageLoaderCore", true, new ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(String loaded, Bitmap result) {
                if (result != null) {
                    view.setImageBitmap(result);
                }
            }
        });
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
