/*
 * Adapts a named SharedPrefsHelper file, opened with the application from AppContext, to the
 * KeyValueStore interface. Reads and removals pass straight through. Writes skip null or empty
 * values, so setting "" leaves any old value in place instead of clearing it.
 */
package com.velvilor.wallet.bizbase.store;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.assertion.SharedPrefsHelper;
import com.velvilor.core.store.KeyValueStore;

/**
 * Shared preference wrapper
 *
 */
public class PrefsStore implements KeyValueStore {

    private SharedPrefsHelper store;

    private PrefsStore() {
    }

    public PrefsStore(@NonNull String name) {
        store = new SharedPrefsHelper(AppContext.getInstance().getApplication(), name);
    }

    @Override
    public String get(@NonNull String key) {
        return store.get(key);
    }

    @Override
    public void set(@NonNull String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                store.put(key, value);
            } catch (Exception e) {
                // The exception is caught and passed to Asserts.assertTrue with false and a
                // message holding the key, the value and the cause. It is not rethrown here.
                Asserts.assertTrue(String.format("SPStoreImpl set failed, (key,value) is (%s,%s), %s", key, value, e.getLocalizedMessage()), false);
            }
        }
    }

    @Override
    public void remove(@NonNull String key) {
        store.remove(key);
    }
}
