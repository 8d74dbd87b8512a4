/*
 * Carries one finished load from a worker to ResultHandler: the target view, the url it was
 * requested for, and either a decoded bitmap or raw GIF bytes, with the other left null.
 */
package com.velvilor.imageloader;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

public class LoadResult {

    @NonNull
    public ImageView imageView;
    @NonNull
    public String url;
    @Nullable
    public Bitmap bitmap;
    /**
     * Resource shown instead when the bitmap or bytes are missing; 0 means the view is left as it
     * is.
     */
    @DrawableRes
    public int placeholderRes;

    @Nullable
    public byte[] bytes;

    public LoadResult(@NonNull ImageView imageView, @NonNull String url, @NonNull Bitmap bitmap, @DrawableRes int placeholderRes) {
        this.imageView = imageView;
        this.url = url;
        this.bitmap = bitmap;
        this.placeholderRes = placeholderRes;
    }

    public LoadResult(@NonNull ImageView imageView, @NonNull String url, @NonNull byte[] bytes, @DrawableRes int placeholderRes) {
        this.imageView = imageView;
        this.url = url;
        this.bytes = bytes;
        this.placeholderRes = placeholderRes;
    }
}
