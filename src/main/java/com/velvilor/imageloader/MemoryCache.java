/*
 * In-memory LruCache of bitmaps sized in kilobytes and limited to a tenth of the app's maximum
 * heap; getBitmap looks up by the url's MD5 key.
 */
package com.velvilor.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，由 LruCache 实现
 */
public class MemoryCache extends LruCache {

    public static int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    public static int cacheSizeKb = maxKb / 10;

    public MemoryCache() {
        super(cacheSizeKb);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSizeKb((String) key, (Bitmap) value);
    }

    protected int bitmapSizeKb(String key, Bitmap value) {
        // Example: a 1000 by 1000 ARGB_8888 bitmap is 4,000,000 bytes, which counts as 3906 KB.
        return value.getByteCount() / 1024;
    }

    public void putIfAbsent(String key, Bitmap value) {
        if (get(key) == null) {
            put(key, value);
        }
    }

    public Bitmap getBitmap(String url) {
        String key = CacheKeys.md5Key(url);
        return (Bitmap) get(key);
    }
}
