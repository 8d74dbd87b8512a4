package com.qx.wuji.apps.storage;

import android.content.Context;

import com.qx.wuji.apps.runtime.ActivityTracker;

import java.io.File;

public class StorageUtils {

    /** The running app's folder for its temporary files. */
    public static String getStoragePath(Context context) {
        return new File(context.getCacheDir(), "wuji_tmp/" + ActivityTracker.getAppKey()).getAbsolutePath();
    }
}
