package com.qx.wuji.apps.runtime;

import com.qx.wuji.apps.core.fragment.PageRouter;

import android.util.Pair;
import android.widget.FrameLayout;

import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.view.FloatContainer;

/**
 * The running mini-app's window: its activity and the container that float views are placed in.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    public static AppContext get() {
        return INSTANCE;
    }

    /** The running app's activity, or null when none runs. */
    public WujiAppActivity getCurrentActivity() {
        ActivityTracker tracker = ActivityTracker.get();
        return tracker == null ? null : tracker.getActivity();
    }

    public FloatContainer getFloatContainer() {
        WujiAppActivity activity = getCurrentActivity();
        return activity == null ? null : activity.getFloatContainer();
    }

    /** Width and height of the float container, 0 and 0 when no app runs. */
    public Pair<Integer, Integer> getFloatSize() {
        FloatContainer container = getFloatContainer();
        if (container == null) {
            return new Pair<>(0, 0);
        }
        FrameLayout layout = container.getContainer();
        return new Pair<>(layout.getWidth(), layout.getHeight());
    }

    /** Opens pages over the running app's, or null when none runs. */
    public PageRouter getPageRouter() {
        WujiAppActivity activity = getCurrentActivity();
        return activity == null ? null : new PageRouter(activity.getAppFragmentManager());
    }
}
