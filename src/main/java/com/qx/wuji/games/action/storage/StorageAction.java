/*
 * Serves the game runtime's key-value storage calls from the current app's preferences-backed
 * storage, which every method looks up again through ActivityTracker.getCurrent(), so the object
 * itself holds no state. Asynchronous variants report through the handle, while the Sync variants
 * return the value or drop the outcome. All writes pass through writeStorage, which can refuse
 * growth when space is short. An accepted write, and every remove or clear, calls
 * StorageNotifier.INSTANCE.update().
 */
package com.qx.wuji.games.action.storage;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.monitor.StorageNotifier;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.storage.AppStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 游戏类的storage存储相关api
 */
public class StorageAction implements CocosGameHandle.GameWujiStorageListener {

    @Override
    public void getStorage(CocosGameHandle.GameWujiStorageHandle handle, String key) {
        // A missing key yields the empty string, so callers cannot tell an absent key from one
        // stored as "".
        String data = ActivityTracker.getCurrent().getStorage().getPreferences().getString(key, "");
        handle.onGetStorageSuccess(data);
    }

    @Override
    public String getStorageSync(CocosGameHandle.GameWujiStorageHandle handle, String key) {
        return ActivityTracker.getCurrent().getStorage().getPreferences().getString(key, "");
    }

    @Override
    public void getStorageInfo(CocosGameHandle.GameWujiStorageHandle handle) {

        // Any exception is swallowed, and in that case the handle receives no callback at all.
        try {
            AppStorage storage = ActivityTracker.getCurrent().getStorage();
            Set set =  storage.getPreferences().getAll().keySet();
            ArrayList<String> result = new ArrayList<>(set);
            // Sizes are turned into kilobytes by integer division, so 1536 bytes reports as 1 and
            // anything under 1024 bytes as 0.
            long paramLong1 = storage.getCurrentSize() / 1024L;
            long paramLong2 = storage.getLimitSize() / 1024L;
            handle.onGetStorageInfo(result, paramLong1, paramLong2);
        } catch (Exception e) {

        }

    }

    @Override
    public CocosGameHandle.StorageInfo getStorageInfoSync(CocosGameHandle.GameWujiStorageHandle handle) {
        AppStorage storage = ActivityTracker.getCurrent().getStorage();
        CocosGameHandle.StorageInfo info = new CocosGameHandle.StorageInfo();
        info.keys =  new ArrayList<>(storage.getPreferences().getAll().keySet());
        info.currentSize =  storage.getCurrentSize() / 1024L;
        info.limitSize = storage.getLimitSize() / 1024L;
        return info;
    }

    @Override
    public void setStorage(CocosGameHandle.GameWujiStorageHandle handle, String key, String data) {
       // The success callback fires when writeStorage accepted the value, the fail callback when it refused it.
       boolean isWrite = writeStorage(key, data);
        if(isWrite) {
            handle.onSetStorageSuccess();
        } else {
            handle.onSetStorageFail();
        }
    }

    private boolean writeStorage(String key, String data) {
        boolean ret = false;
        final AppStorage storage = ActivityTracker.getCurrent().getStorage();
        boolean appStorageEnough = true;
        // A write is refused only when storage reports no spare space and the new value is longer
        // than the stored one. When full, replacing "abc" (3) with "abcd" (4) is refused, but a
        // same-length or shorter replacement still goes through because it does not grow the data.
        if (!storage.hasEnoughSpace() && storage.getPreferences().getString(key, "").length() < data.length())
            appStorageEnough = false;
        if (!appStorageEnough) {
            ret = false;
        } else {
            storage.getPreferences().putString(key, data);
            ret = true;
            StorageNotifier.INSTANCE.update();
        }
        return ret;
    }

    @Override
    public void setStorageSync(CocosGameHandle.GameWujiStorageHandle handle, String key, String data) {
        // The result is discarded, so a refused write is silent to the caller.
        writeStorage(key, data);
    }

    @Override
    public void removeStorage(CocosGameHandle.GameWujiStorageHandle handle, String key) {
        removeStorageKey(key);
        // Success is reported unconditionally, including for a key that was never stored.
        handle.onRemoveStorageSuccess();
    }

    private void removeStorageKey(String key) {
        ActivityTracker.getCurrent().getStorage().getPreferences().remove(key);
        StorageNotifier.INSTANCE.update();
    }

    @Override
    public void removeStorageSync(CocosGameHandle.GameWujiStorageHandle handle, String key) {
        removeStorageKey(key);
    }

    @Override
    public void clearStorage(CocosGameHandle.GameWujiStorageHandle handle) {
        clearStorageData();
        handle.onClearStorageSuccess();
    }

    private void clearStorageData() {
        ActivityTracker.getCurrent().getStorage().getPreferences().clear();
        StorageNotifier.INSTANCE.update();
    }

    @Override
    public void clearStorageSync(CocosGameHandle.GameWujiStorageHandle handle) {
        clearStorageData();
    }
}
