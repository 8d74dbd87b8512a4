/*
 * Wraps one SharedPreferences file, named after the app package, behind a single lazily created
 * instance. put and get pick the typed accessor from the runtime type of the value or default,
 * covering Boolean, String, Integer, Long and Float.
 */
package com.example.analysis.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences文件存取工具类
 */
public class PrefsStore {
    private static PrefsStore instance;

    private SharedPreferences preferences;


    /**
     * Only the first Context passed to getInstance reaches here; later contexts are ignored.
     */
    private PrefsStore(Context context) {
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * 获取SP工具类实例
     *
     * @param context 上下文
     * @return SP工具类实例
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }
        return instance;
    }

    /**
     * 保存数据
     *
     * @param key   Key
     * @param value 值
     */
    public void put(String key, Object value) {
        // Each call commits its own edit with apply, which writes asynchronously. Values of other
        // types, and null, are ignored without notice.
        if ((value instanceof Boolean)) {
            this.preferences.edit().putBoolean(key, ((Boolean) value).booleanValue()).apply();
        } else if ((value instanceof String)) {
            this.preferences.edit().putString(key, (String) value).apply();
        } else if ((value instanceof Integer)) {
            this.preferences.edit().putInt(key, ((Integer) value).intValue()).apply();
        } else if ((value instanceof Long)) {
            this.preferences.edit().putLong(key, ((Long) value).longValue()).apply();
        } else if ((value instanceof Float)) {
            this.preferences.edit().putFloat(key, ((Float) value).floatValue()).apply();
        }
    }

    /**
     * 获取数据
     *
     * @param key          Key
     * @param defaultValue 默认值
     * @param <T>          值类型
     * @return 返回值
     */
    public <T> T get(String key, T defaultValue) {
        // The stored value must have the default's type: SharedPreferences throws
        // ClassCastException when, for example, a key saved as a String is read with an Integer
        // default. A null or unsupported default returns null.
        Object object = null;
        if ((defaultValue instanceof Boolean)) {
            object = Boolean.valueOf(this.preferences.getBoolean(key, ((Boolean) defaultValue).booleanValue()));
        } else if ((defaultValue instanceof String)) {
            object = this.preferences.getString(key, (String) defaultValue);
        } else if ((defaultValue instanceof Integer)) {
            object = Integer.valueOf(this.preferences.getInt(key, ((Integer) defaultValue).intValue()));
        } else if ((defaultValue instanceof Long)) {
            object = Long.valueOf(this.preferences.getLong(key, ((Long) defaultValue).longValue()));
        } else if ((defaultValue instanceof Float)) {
            object = Float.valueOf(this.preferences.getFloat(key, ((Float) defaultValue).floatValue()));
        }
        return (T) object;
    }
}
