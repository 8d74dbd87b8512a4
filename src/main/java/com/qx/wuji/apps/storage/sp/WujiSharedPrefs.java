/*
 * Wraps one private SharedPreferences file opened from the application context. Each read
 * delegates directly and returns the given default when the key is missing. Each put, remove and
 * clear opens its own editor and applies it in the background.
 */
package com.qx.wuji.apps.storage.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.qx.wuji.ApplicationHolder;

/** A named preferences file of the runtime. */
public class WujiSharedPrefs {
    /**
     * Opened once in the constructor, so ApplicationHolder must already hold a context by then.
     */
    private final SharedPreferences prefs;

    public WujiSharedPrefs(String name) {
        prefs = ApplicationHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns a fresh editor for grouping several changes. The caller must apply or commit it,
     * since nothing here does.
     */
    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    /**
     * One editor per call means that several puts become separate apply() writes. Use edit() to
     * batch them instead.
     */
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public java.util.Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
