/*
 * Background job that fetches a GIF's raw bytes and hands them to the view, the callback, or both
 * on the main thread. It first reads the disk cache, then downloads into the cache and rereads,
 * and finally downloads straight into memory when the cache still yields nothing. Results go to
 * the handler as message 2 and to the callback as a byte array, which may be null.
 */
package com.velvilor.imageloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velvilor.core.assertion.Logger2;
import com.velvilor.imageloader.gif.SPGifImageView;

import java.io.IOException;

public final class GifLoadTask extends LoadTask {

    private SPGifImageView gifView;

    public GifLoadTask(@NonNull Context context, @Nullable Handler handler, @NonNull String url, SPGifImageView imageView, @DrawableRes int placeholderRes, @Nullable ImageLoader.BitmapCallback callback) {
        super(context, url, handler, placeholderRes, callback);
        this.gifView = imageView;
    }

    /**
     * Callback-only form: gifView and handler stay null, so run posts nothing to a handler.
     */
    public GifLoadTask(@NonNull Context context, @NonNull String url, @Nullable ImageLoader.BitmapCallback callback) {
        super(context, url, null, 0, callback);
    }

    @Override
    public void run() {
        final byte[] bytes = loadBytes(url);
        if (handler != null) {
            LoadResult result = new LoadResult(gifView, url, bytes, placeholderRes);
            // what 2 marks GIF bytes for ResultHandler, which plays them only on an
            // SPGifImageView.
            Message msg = handler.obtainMessage(2, result);
            msg.sendToTarget();
        }
        if (callback != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBitmapLoaded(bytes);
                    }
                }
            });
        }
    }

    private byte[] loadBytes(String url) {
        byte[] bytes = null;
        try {
            bytes = ImageLoader.getDiskCache(mContext).readBytes(url);
            if (bytes == null) {
                bytes = downloadAndCache(url);

                if (bytes != null) {
                    Logger2.log("IMAGE_LOADER", "从网络下载并保存到本地并从中读取bytes成功");
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when the disk cache is unavailable, the write was aborted, or reading threw, so
        // the GIF is still fetched without caching.
        if (bytes == null) {//sd卡满了，直接从网络获取
            bytes = ImageDownloader.downloadBytes(url);
            Logger2.log("IMAGE_LOADER", "sd卡满了，直接从网络获取");
        }
        return bytes;
    }

    private byte[] downloadAndCache(String url) throws IOException {
        ImageLoader.getDiskCache(mContext).writeBytes(url);
        return ImageLoader.getDiskCache(mContext).readBytes(url);
    }
}
