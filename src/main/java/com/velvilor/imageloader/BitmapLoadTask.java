package com.velvilor.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.velvilor.core.assertion.Logger2;

import java.io.IOException;

/**
 * Loads a bitmap from the disk cache, else downloads it into the cache, else downloads it directly, and keeps it
 * in the memory cache. The view constructor reports through the handler with what 1 (the error image when
 * nothing loaded); the callback-only constructor has no handler and no view.
 */
public final class BitmapLoadTask extends LoadTask {

    private ImageView imageView;
    private int subWidth;
    private int subHeight;

    public BitmapLoadTask(@NonNull Context context, @Nullable ResultHandler handler, ImageView imageView, @NonNull String url, int subWidth, int subHeight, @DrawableRes int errorRes, @Nullable ImageLoader.BitmapCallback callback) {
        super(context, url, handler, errorRes, callback);
        this.imageView = imageView;
        this.subWidth = subWidth;
        this.subHeight = subHeight;
    }

    public BitmapLoadTask(@NonNull Context context, @NonNull String url, int subWidth, int subHeight, @Nullable ImageLoader.BitmapCallback callback) {
        this(context, null, null, url, subWidth, subHeight, 0, callback);
    }

    @Override
    public void run() {
        final Bitmap bitmap = loadBitmap(url);
        if (bitmap != null) {
            ImageLoader.getMemoryCache().putIfAbsent(CacheKeys.md5Key(url), bitmap);
        }
        if (handler != null) {
            LoadResult result = new LoadResult(imageView, url, bitmap, placeholderRes);
            Message msg = handler.obtainMessage(1, result);
            msg.sendToTarget();
        }
        if (callback != null) {
            // The callback receives the bitmap, which may be null.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBitmapLoaded(bitmap);
                }
            });
        }
    }

    private Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        DiskCache diskCache = ImageLoader.getDiskCache(mContext);
        try {
            bitmap = diskCache.readBitmap(url, subWidth, subHeight);
            if (bitmap == null) {
                diskCache.writeBytes(url);
                bitmap = diskCache.readBitmap(url, subWidth, subHeight);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            byte[] bytes = ImageDownloader.downloadBytes(url);
            Logger2.log("IMAGE_LOADER", "磁盘缓存不可用，直接从网络获取");
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        return bitmap;
    }
}
