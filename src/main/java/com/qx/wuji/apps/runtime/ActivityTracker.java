package com.qx.wuji.apps.runtime;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.apps.storage.AppStorage;
import com.qx.wuji.hoststub.HostAccountManager;

/**
 * The mini-app that runs now: its activity, its launch info and the variables kept while it runs.
 * WujiAppActivity attaches itself when created and detaches when destroyed.
 */
public class ActivityTracker extends ContextWrapper {
    private static ActivityTracker current;

    private final WujiAppActivity activity;
    private final Bundle varStorage = new Bundle();
    private AuthorizeManager authorizeManager;
    private AppStorage storage;

    private ActivityTracker(WujiAppActivity activity) {
        super(activity);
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

    public static ActivityTracker getInstance() {
        return current;
    }

    public static ActivityTracker current() {
        return current;
    }

    public static Context getCurrentContext() {
        return current;
    }

    /** The id the game runtime knows the running app by: its key (as GameCoreRuntime installs it). */
    public static String getAppId() {
        return getAppKey();
    }

    /** The kind of user that the pay reports name: the host here has one kind, 0. */
    public static int getUserType() {
        return 0;
    }

    public String getVersion() {
        return getLaunchInfo().getPackageInfo() == null
                ? null : String.valueOf(getLaunchInfo().getPackageInfo().versionCode);
    }

    /** The app's own key/value storage. */
    public AppStorage getStorage() {
        if (storage == null) {
            storage = new AppStorage(getAppKey());
        }
        return storage;
    }

    /** The host's sign-in of mini-app users. */
    public HostAccountManager getAccountManager() {
        return HostAccountManager.getInstance();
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
