package com.velvilor.imageloader;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Base for the Runnable jobs the loader queues, holding each job's url, optional main-thread
 * handler, fallback resource and optional callback; subclasses do the loading in run.
 */
public abstract class LoadTask implements Runnable {

    @NonNull
    protected Context mContext;
    @Nullable
    protected Handler handler;
    @NonNull
    protected String url;
    @DrawableRes
    protected int placeholderRes;
    @Nullable
    protected ImageLoader.BitmapCallback callback;

    protected LoadTask(@NonNull Context context, @NonNull String url, @Nullable Handler handler, @DrawableRes int placeholderRes, @Nullable ImageLoader.BitmapCallback callback) {
        this.placeholderRes = placeholderRes;
        this.url = url;
        this.handler = handler;
        // Only the application context is kept, so a queued task holds no reference to the
        // caller's own context.
        this.mContext = context.getApplicationContext();
        this.callback = callback;
    }
}
