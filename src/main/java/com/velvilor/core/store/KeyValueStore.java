/*
 * Contract for storing, reading and removing string values by non-null string key.
 */
package com.velvilor.core.store;

import android.support.annotation.NonNull;

public interface KeyValueStore {
    void set(@NonNull String key, String value);
    String get(@NonNull String key);
    void remove(@NonNull String key);
}
