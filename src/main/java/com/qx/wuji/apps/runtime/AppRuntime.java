package com.qx.wuji.apps.runtime;

/** The running mini-app or game as the ad requests name it; null when none runs. */
public class AppRuntime {
    private final ActivityTracker tracker;

    private AppRuntime(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    public static AppRuntime getInstance() {
        ActivityTracker tracker = ActivityTracker.get();
        return tracker == null ? null : new AppRuntime(tracker);
    }

    public boolean isGame() {
        return ActivityTracker.getAppCategory() == 1;
    }

    public String getAppKey() {
        return tracker.getLaunchInfo().getAppKey();
    }
}
