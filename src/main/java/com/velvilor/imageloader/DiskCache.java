/*
 * Disk cache of downloaded image files, keyed by the MD5 of the url and kept in a folder under the
 * app cache directory with a 50 MB cap. The constructor opens DiskLruCache only when the folder
 * has more usable space than that cap; otherwise every read returns null and writeBytes does
 * nothing. writeBytes streams a download straight into a cache entry, which readBitmap or
 * readBytes later decode or return.
 */
package com.velvilor.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StatFs;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * DiskCache,由 DiskLruCache 实现
 */
public class DiskCache {

    /**
     * Null when space was short or opening failed, and each public method checks it first;
     * initialized becomes true only after open succeeds.
     */
    private DiskLruCache diskLruCache;
    private boolean initialized;

    // 50 * 1024 * 1024 = 50Mb
    public DiskCache(Context context) {
        File cacheDir = getDirectory(context, "WalletImageLoader");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        long cacheSize = 50 * 1024 * 1024;
        // Example: with 40 MB usable, 41,943,040 is not above 52,428,800, so the cache is never
        // opened.
        if (getUsableSpace(cacheDir) > cacheSize) {
            try {
                // App version 1 and one value per entry, which is why reads and writes use index
                // 0.
                diskLruCache = DiskLruCache.open(cacheDir, 1, 1, cacheSize);
                initialized=true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            initialized = false;
        }
    }

    /**
     * 从缓存中读取bitmap
     *
     * @param url 网络url
     * @return 本地缓存文件转换成的bitmap
     * @throws IOException
     */
    public Bitmap readBitmap(String url, int subWidth, int subHeight) throws IOException {
        Bitmap bitmap = null;
        if (diskLruCache != null) {
            String key = CacheKeys.md5Key(url);
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                try {
                    FileInputStream fileInputStream = (FileInputStream) snapshot.getInputStream(0);
                    // Both sizes must be positive to subsample; a zero or negative size decodes
                    // the image at full size.
                    if (subWidth > 0 && subHeight > 0) {
                        bitmap = BitmapSampler.decodeSampled(fileInputStream.getFD(), subWidth, subHeight);
                    } else {
                        bitmap = BitmapFactory.decodeFileDescriptor(fileInputStream.getFD());
                    }
                } finally {
                    // Closing the snapshot releases the entry's stream whether decoding succeeded
                    // or threw.
                    snapshot.close();
                }
            }
        }
        return bitmap;
    }

    public byte[] readBytes(String url) {
        byte[] bytes = null;
        if (diskLruCache != null) {
            String key = CacheKeys.md5Key(url);
            FileInputStream fileInputStream = null;
            try {
                DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
                if (snapshot != null) {
                    fileInputStream = (FileInputStream) snapshot.getInputStream(0);
                    bytes = new byte[fileInputStream.available()];
                    fileInputStream.read(bytes);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bytes;
    }

    /**
     * 从网络下载文件并写入缓存
     *
     * @param url 网络url
     */
    public void writeBytes(String url) throws IOException {
        if (diskLruCache != null) {
            String key = CacheKeys.md5Key(url);
            // edit returns null while another edit of the same key is open, and in that case
            // nothing is written.
            DiskLruCache.Editor edit = diskLruCache.edit(key);
            if (edit != null) {
                OutputStream outputStream = edit.newOutputStream(0);
                boolean bln = ImageDownloader.downloadToStream(url, outputStream);
                // Only a complete download is committed; abort discards the partial entry so
                // readers never see it.
                if (bln) {
                    edit.commit();
                } else {
                    edit.abort();
                }
                diskLruCache.flush();
            }
        }
    }

    public File getDirectory(Context context, String uniqueName) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * get usable storage space of the disk cache directory
     */
    private long getUsableSpace(File path) {
        if (Build.VERSION.SDK_INT >= 9) {
            return path.getUsableSpace();
        }
        StatFs stats = new StatFs(path.getPath());
        // Both values are widened to long before multiplying so large volumes do not overflow int.
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }
}
