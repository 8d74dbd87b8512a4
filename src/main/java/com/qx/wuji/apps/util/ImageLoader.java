package com.qx.wuji.apps.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.qx.wuji.ApplicationHolder;
import com.qx.wuji.util.AppUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final LruCache<String, Bitmap> BITMAPS = new LruCache<>(32);

    /** Posts the runnable to the main thread. */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** Runs the runnable on a background thread. */
    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /** The installed package's info, or null when it is not installed. */
    /** The version name of this app. */
    public static String getVersionName() {
        return AppUtils.getVersionName(ApplicationHolder.getContext());
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the bitmap at url when it was loaded before, else null; then loads it in the
     * background and hands it to the callback on the main thread (null when it can't be read).
     * With cache, the loaded bitmap is kept for the next call.
     */
    public static Bitmap getBitmap(final String url, final String tag, final boolean cache,
                                   final ImageLoaderCore.ImageLoadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = BITMAPS.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try (InputStream in = new URL(url).openStream()) {
                    loaded = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.w(tag, "image not loaded: " + url, e);
                }
                if (loaded != null && cache) {
                    BITMAPS.put(url, loaded);
                }
                final Bitmap result = loaded;
                if (callback != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmapLoaded(url, result);
                        }
                    });
                }
            }
        });
        return null;
    }
}
