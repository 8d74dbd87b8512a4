/*
 * Holds one process-wide Application reference behind a lazily created singleton, so helpers
 * without a Context of their own can reach resources and assets. init must run before
 * getApplication is read; a null Context leaves the stored value unchanged.
 */
package com.velvilor.core.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * context manager
 */
public class AppContext {

    @SuppressLint("StaticFieldLeak")
    private volatile static AppContext instance;
    private Application application;

    public void init(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                this.application = ((Activity) context).getApplication();
            } else {
                this.application = (Application) context.getApplicationContext();
            }
        }
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock keeps two threads from both creating one.
     */
    public static AppContext getInstance() {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    @NonNull
    public Application getApplication() {
        return application;
    }
}
