/*
 * Starts activities without letting a missing target or a refused start escape to the caller.
 */
package com.qx.wuji.apps.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ActivityUtils {

    /** Starts the activity; false when no activity answers the intent. */
    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w("ActivityUtils", "cannot start " + intent, e);
            return false;
        }
    }
}
