/*
 * Entry point for loading images into views or callbacks. Its fields are static but filled by the
 * private constructor (executor, memory cache, disk cache and main-thread ResultHandler), so they
 * exist once getInstance has run. Bitmap requests check the memory cache first and otherwise queue
 * a BitmapLoadTask, while GIF urls go to a GifLoadTask. Each view is tagged with its url before
 * work is queued, so ResultHandler can drop results that arrive after the view was given another
 * url.
 */
package com.velvilor.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velvilor.core.app.AppContext;
import com.velvilor.imageloader.gif.SPGifImageView;

import java.util.concurrent.ThreadPoolExecutor;

public class ImageLoader {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile ImageLoader instance = null;
    private static ThreadPoolExecutor executor = null;
    private static MemoryCache memoryCache;
    private static DiskCache diskCache;
    @Nullable
    private static ResultHandler resultHandler;
    @NonNull
    private Context mContext;

    /**
     * data is a Bitmap on the memory-hit paths and a byte array, possibly null, on the GIF paths.
     */
    public interface BitmapCallback {
        @MainThread
        void onBitmapLoaded(Object data);
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    private ImageLoader() {
        mContext=AppContext.getInstance().getApplication().getApplicationContext();
        executor = ExecutorFactory.createExecutor();
        memoryCache = new MemoryCache();
        diskCache = new DiskCache(mContext);
        resultHandler = new ResultHandler();
    }

    /**
     * 加载图片
     *
     * @param url       图片 url
     * @param imageView 将图片加载到控件
     */
    public void loadInto(@NonNull String url, @NonNull ImageView imageView) {
        loadWithPlaceholder(url, imageView, 0, 0);
    }

    public void loadWithPlaceholder(@NonNull String url, @NonNull ImageView imageView, @DrawableRes int placeholderRes, @DrawableRes int errorRes) {
        loadWithCallback(url, imageView, placeholderRes, errorRes, null);
    }

    /**
     * @param url,         url of image
     * @param imageView    load image into this ImageView
     * @param placeholderRes 提示图片资源，为0时内部不处理
     * @param callback     主线程回传bitmap，为null时只返回到ImageView，为非null时返回到ImageView和回调
     */
    public void loadWithCallback(@NonNull String url, @NonNull ImageView imageView, @DrawableRes int placeholderRes, @DrawableRes int errorRes, @Nullable BitmapCallback callback) {
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes);
        }
        if (TextUtils.isEmpty(url)) {
            // Clearing the tag means any result still in flight for this view no longer matches
            // and is discarded.
            imageView.setTag("");
            return;
        }
        // The suffix test is case-insensitive, so image.GIF matches; a GIF url on a plain
        // ImageView takes the bitmap path.
        if (url.toLowerCase().endsWith(".gif") && imageView instanceof SPGifImageView) {
            loadGifInto(url, (SPGifImageView) imageView, placeholderRes, errorRes, callback);
        } else {
            loadWithErrorImage(url, imageView, 0, 0, placeholderRes, errorRes, callback);
        }
    }

    public void loadWithErrorImage(@NonNull String url, ImageView imageView, int subWidth, int subHeight, @DrawableRes int placeholderRes, @DrawableRes int errorRes, @Nullable BitmapCallback callback) {
        //先设置一个默认图
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Set before any async work so ResultHandler compares against the newest url for this
        // view.
        imageView.setTag(url);
        Bitmap bitmap = memoryCache.getBitmap(url);
        if (bitmap != null) {
            // A memory hit is applied at once, and the callback runs on the calling thread rather
            // than being posted.
            imageView.setImageBitmap(bitmap);
            if (callback != null) {
                callback.onBitmapLoaded(bitmap);
            }
        } else {
            BitmapLoadTask task = new BitmapLoadTask(mContext, resultHandler, imageView, url, subWidth, subHeight, errorRes, callback);
            executor.execute(task);
        }
    }

    public void loadBitmap(@NonNull final String url, final BitmapCallback callback) {
        if (url.toLowerCase().endsWith(".gif")) {
            GifLoadTask task = new GifLoadTask(mContext, url, callback);
            executor.execute(task);
        } else {
            final Bitmap bitmap = memoryCache.getBitmap(url);
            if (bitmap != null){
                // A memory hit is still posted to the main looper, so the callback runs on the
                // main thread even though no task is queued.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapLoaded(bitmap);
                    }
                });
            }else{
                BitmapLoadTask task = new BitmapLoadTask(mContext, url, 0, 0, callback);
                executor.execute(task);
            }
        }
    }

    public void loadGifInto(@NonNull final String url, @NonNull final SPGifImageView gifView, @DrawableRes int placeholderRes, @DrawableRes int errorRes, @Nullable BitmapCallback callback) {
        //先设置一个默认图
        if (placeholderRes != 0) {
            gifView.setImageResource(placeholderRes);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        gifView.setTag(url);
        // errorRes is passed in the placeholder slot, so it is what ResultHandler shows when no
        // bytes arrive.
        GifLoadTask task = new GifLoadTask(mContext, resultHandler, url, gifView, errorRes, callback);
        executor.execute(task);
    }

    /**
     * Lazily creates the cache if the constructor has not run, so tasks can reach it without the
     * singleton.
     */
    static MemoryCache getMemoryCache() {
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }
        return memoryCache;
    }

    static DiskCache getDiskCache(Context context) {
        if (diskCache == null) {
            diskCache = new DiskCache(context);
        }
        return diskCache;

    }
}
