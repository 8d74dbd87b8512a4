/*
 * Null-tolerant close helpers for input and output streams, zip files and file channels. Each one
 * closes the item if present and logs any exception under the "TryCloseUtils" tag instead of
 * throwing, so callers can use them in finally blocks.
 */
package com.cocos.game.storage;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.zip.ZipFile;

final class IoUtils {

    public static void closeQuietly(InputStream item) {
        try {
            // A null item is skipped silently; only a close that fails is logged.
            if (item != null) item.close();
        } catch (Exception exception) {
            Log.e("TryCloseUtils", exception.toString());
        }
    }

    public static void closeQuietly(OutputStream item) {
        try {
            if (item != null) item.close();
        } catch (Exception exception) {
            Log.e("TryCloseUtils", exception.toString());
        }
    }

    public static void closeQuietly(ZipFile item) {
        try {
            if (item != null) item.close();
        } catch (Exception exception) {
            Log.e("TryCloseUtils", exception.toString());
        }
    }

    public static void closeQuietly(FileChannel item) {
        try {
            if (item != null) item.close();
        } catch (Exception exception) {
            Log.e("TryCloseUtils", exception.toString());
        }
    }

}
