package com.qx.wuji.apps.util;

import android.os.Handler;
import android.os.Looper;

public class ImageLoader {

    /** Posts the runnable to the main thread. */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
