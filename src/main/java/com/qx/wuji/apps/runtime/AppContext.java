package com.qx.wuji.apps.runtime;

import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.qx.wuji.ApplicationHolder;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.core.fragment.PageRouter;
import com.qx.wuji.apps.permission.listener.PermissionResultListener;
import com.qx.wuji.apps.view.FloatContainer;

/**
 * The running mini-app's window: its activity and the container that float views are placed in.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private static final PermissionManager PERMISSION_MANAGER = new PermissionManager();

    public static AppContext get() {
        return INSTANCE;
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static PermissionManager getPermissionManager() {
        return PERMISSION_MANAGER;
    }

    /** Width and height of the device's screen in pixels. */
    public Pair<Integer, Integer> getScreenSize() {
        DisplayMetrics metrics = ApplicationHolder.getContext().getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    /** Width and height of the running app's window, the screen's when no app runs. */
    public Pair<Integer, Integer> getWindowSize() {
        WujiAppActivity activity = getCurrentActivity();
        View decor = activity == null ? null : activity.getWindow().getDecorView();
        return decor == null || decor.getWidth() == 0 ? getScreenSize() : new Pair<>(decor.getWidth(), decor.getHeight());
    }

    /** Asks the system for permissions on behalf of the running app and hands on the answer. */
    public static class PermissionManager {
        private final SparseArray<PermissionResultListener> listeners = new SparseArray<>();

        public void requestPermissions(int requestCode, String[] permissions, PermissionResultListener listener) {
            listeners.put(requestCode, listener);
            ActivityCompat.requestPermissions(INSTANCE.getCurrentActivity(), permissions, requestCode);
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionResultListener listener = listeners.get(requestCode);
            listeners.remove(requestCode);
            if (listener != null) {
                listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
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
