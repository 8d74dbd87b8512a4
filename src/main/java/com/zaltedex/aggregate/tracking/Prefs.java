/*
 * Lazily creates one shared wrapper over a private SharedPreferences file named after the package,
 * and reads or writes values by their runtime type.
 */
package com.zaltedex.aggregate.tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存类
 *
 */
public class Prefs {

    private static Prefs instance;
    private SharedPreferences preferences;


    private Prefs(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static Prefs getInstance(Context context) {
        // The first caller's context picks the file; contexts passed later are ignored.
        if (instance == null) {
            instance = new Prefs(context);
        }
        return instance;
    }

    /**
     * Only Boolean, String, Integer, Long and Float are stored; other types and null are dropped.
     * apply writes asynchronously.
     */
    public void put(String key, Object value) {
        if (value instanceof Boolean) {
            preferences.edit().putBoolean(key, (boolean) value).apply();
        } else if (value instanceof String) {
            preferences.edit().putString(key, (String) value).apply();
        } else if (value instanceof Integer) {
            preferences.edit().putInt(key, (int) value).apply();
        } else if (value instanceof Long) {
            preferences.edit().putLong(key, (long) value).apply();
        } else if (value instanceof Float) {
            preferences.edit().putFloat(key, (float) value).apply();
        }
    }

    /**
     * The default's runtime type picks the getter, so a null or other-typed default returns null.
     * Example: get(key, Long.valueOf(now)) returns the stored long or now; a key stored under
     * another type makes SharedPreferences throw ClassCastException.
     */
    public <T> T get(String key, T defaultValue) {
        T t = null;
        if (defaultValue instanceof Boolean) {
            t = (T) Boolean.class.cast(preferences.getBoolean(key, (boolean) defaultValue));
        } else if (defaultValue instanceof String) {
            t = (T) String.class.cast(preferences.getString(key, (String) defaultValue));
        } else if (defaultValue instanceof Integer) {
            t = (T) Integer.class.cast(preferences.getInt(key, (int) defaultValue));
        } else if (defaultValue instanceof Long) {
            t = (T) Long.class.cast(preferences.getLong(key, (long) defaultValue));
        } else if (defaultValue instanceof Float) {
            t = (T) Float.class.cast(preferences.getFloat(key, (float) defaultValue));
        }

        return t;
    }
}
