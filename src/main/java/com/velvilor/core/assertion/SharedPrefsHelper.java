/*
 * Wraps one private preferences file opened in the constructor; get gives null for a missing key.
 */
package com.velvilor.core.assertion;

import android.content.Context;
import android.content.SharedPreferences;

/** String values in one SharedPreferences file. */
public class SharedPrefsHelper {

    private final SharedPreferences prefs;

    public SharedPrefsHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        // apply updates the in-memory value at once and writes the file in the background.
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
