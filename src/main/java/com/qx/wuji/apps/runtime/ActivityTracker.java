package com.qx.wuji.apps.runtime;

import android.os.Bundle;

import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.launch.model.AppInfo;

/**
 * The mini-app that runs now: its activity, its launch info and the variables kept while it runs.
 * WujiAppActivity attaches itself when created and detaches when destroyed.
 */
public class ActivityTracker {
    private static ActivityTracker current;

    private final WujiAppActivity activity;
    private final Bundle varStorage = new Bundle();
    private AuthorizeManager authorizeManager;

    private ActivityTracker(WujiAppActivity activity) {
        this.activity = activity;
    }

    public static void attach(WujiAppActivity activity) {
        current = new ActivityTracker(activity);
    }

    public static void detach(WujiAppActivity activity) {
        if (current != null && current.activity == activity) {
            current = null;
        }
    }

    /** The running app, or null when none runs. */
    public static ActivityTracker get() {
        return current;
    }

    public static ActivityTracker getCurrent() {
        return current;
    }

    /** The running app's key, or null when none runs. */
    public static String getAppKey() {
        return current == null ? null : current.getLaunchInfo().getAppKey();
    }

    public WujiAppActivity getActivity() {
        return activity;
    }

    public AppInfo getLaunchInfo() {
        return activity.getAppInfo();
    }

    public Bundle getVarStorage() {
        return varStorage;
    }

    public String getName() {
        return getLaunchInfo().getAppName();
    }

    /** The running app's id, or null when none runs. */
    public static String getCurrentAppId() {
        return current == null ? null : current.getLaunchInfo().getAppId();
    }

    /** The running app's category (1 for a game) as the server gives it, or 0. */
    public static int getAppCategory() {
        return current == null || current.getLaunchInfo().getPackageInfo() == null
                ? 0 : current.getLaunchInfo().getPackageInfo().appCategory;
    }

    /** Asks the user for the scopes this app uses (mini-app host services). */
    public AuthorizeManager getAuthorizeManager() {
        if (authorizeManager == null) {
            authorizeManager = new AuthorizeManager(getName());
        }
        return authorizeManager;
    }
}
