package com.qx.wuji.apps.storage;

import com.qx.wuji.apps.storage.sp.WujiSharedPrefs;

/** One mini-app's key/value storage, a preferences file of its own with a size limit. */
public class AppStorage {
    private static final long LIMIT_SIZE = 10 * 1024 * 1024;
    private final String name;
    private final WujiSharedPrefs preferences;

    public AppStorage(String appKey) {
        this.name = "aigame_storage_" + appKey;
        this.preferences = new WujiSharedPrefs(name);
    }

    public WujiSharedPrefs getPreferences() {
        return preferences;
    }

    /** Bytes of the stored keys and values. */
    public long getCurrentSize() {
        long size = 0;
        for (java.util.Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            size += entry.getKey().getBytes().length + String.valueOf(entry.getValue()).getBytes().length;
        }
        return size;
    }

    public long getLimitSize() {
        return LIMIT_SIZE;
    }

    public boolean hasEnoughSpace() {
        return getCurrentSize() < LIMIT_SIZE;
    }
}
