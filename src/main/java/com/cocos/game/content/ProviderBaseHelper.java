/*
 * Supplies the Context that the provider helpers use for their ContentResolver calls. It is cached
 * in a WeakReference, filled lazily from getApp on first use, replaced directly by
 * switchToInMemory, and reset by clearApplicationContext so the next call looks it up again.
 */
package com.cocos.game.content;

import android.app.Application;
import android.content.Context;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class ProviderBaseHelper {
    private static final String TAG = ProviderBaseHelper.class.getSimpleName();
    private static WeakReference<Context> sContext = null;

    public ProviderBaseHelper() {
    }

    /**
     * Once cached, the reference is kept as is; if the referent has been collected, get() returns
     * null until clearApplicationContext is called.
     */
    static Context getApplicationContext() {
        if (sContext == null) {
            sContext = new WeakReference<>(getApp().getApplicationContext());
        }

        return sContext.get();
    }

    @VisibleForTesting
    public static void switchToInMemory(Context context) {
        sContext = new WeakReference<>(context);
    }

    public static void clearApplicationContext() {
        sContext = null;
    }

    // Obtains the current Application through ActivityThread reflection.
    private static Application getApp() {
        // Returns null if the reflective lookup fails; the exception is only printed.
        Application application = null;

        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            application = (Application)currentApplication.invoke((Object)null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return application;
    }
}
