/*
 * Tracks whether the app has any started activity, exposed as a foreground flag. A lazily created
 * singleton registers itself with the Application found from a context. Each onActivityStarted
 * raises a counter and each onActivityStopped lowers it; the flag turns on when the count reaches
 * one and off when it returns to zero. Until register has run with a context that yields an
 * Application, no callbacks arrive and isForeground stays false.
 */
package com.qx.wuji.ad.cds.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.qx.wuji.ad.cds.utils.ContextUtils;

public class ActivityTracker
        implements android.app.Application.ActivityLifecycleCallbacks {

    private int activityCount;
    private boolean foreground = false;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ActivityTracker instance = null;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    public void register(Context context) {
        Application app = ContextUtils.getApplication(context);
        if (app != null) {
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    private void markForeground(Activity activity) {
        foreground = true;
    }

    private void markBackground(Activity activity) {
        foreground = false;
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // do nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        // Example: starting A gives 1 and marks foreground; starting B before A stops gives 2 and
        // changes nothing.
        if (activityCount == 1) {
            markForeground(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        // Only the stop that brings the count back to zero marks background, such as the later of
        // A and B stopping.
        if (activityCount == 0) {
            markBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // do nothing
    }

}
