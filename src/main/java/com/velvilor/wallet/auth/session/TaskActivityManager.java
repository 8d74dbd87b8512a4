/*
 * Keeps a process-wide record of activities for the session code. It tracks the entry classes
 * registered per task id, the latest created BaseActivity per task, a list of every created
 * BaseActivity, and the task id of the last resumed one. The lifecycle callbacks fill the activity
 * records only after initialize has registered them with the application, so lookups find nothing
 * before that call. getActiveTaskIds and getActivityByTaskId let callers reach one activity per
 * registered task, with the foreground task ordered last. finishAllActivities closes everything in
 * the tracked list. Activities are held only through weak references.
 */
package com.velvilor.wallet.auth.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.wallet.bizbase.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * <p>
 * Maintain activity list by task id for monitoring.
 *
 * </p>
 * Note:</br>
 * The entry class of a task is registered by {@link TaskActivityManager#registerEntryClass(int, Class)},</br>
 * which will be used to clear top to this target.
 */
public final class TaskActivityManager {
    /**
     * Record entry class, which used to clear top to target.
     */
    private SparseArray<Class> entryClasses = new SparseArray<>();

    /**
     * Holds every BaseActivity created since initialize, in creation order. Destroyed and
     * collected entries are pruned in onActivityDestroyed.
     */
    private LinkedList<WeakReference<Activity>> activityRefs = new LinkedList<>();

    /**
     * (Task ID, WeakReference of the latest created activity in that task)
     */
    private SparseArray<WeakReference<Activity>> activityRefsByTaskId = new SparseArray<>();

    /**
     * Task id of the most recently resumed BaseActivity; it stays zero until one resumes.
     */
    private int currentTaskId;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TaskActivityManager instance = new TaskActivityManager();

    private TaskActivityManager() {

    }

    public static TaskActivityManager getInstance() {
        return instance;
    }

    /**
     * Unregistering first means repeated calls leave a single registration instead of duplicate
     * callbacks.
     */
    public void initialize() {
        AppContext.getInstance().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        AppContext.getInstance().getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Nullable
    public Activity getActivityByTaskId(int taskId) {
        // Null when no BaseActivity was created in that task or when its latest one has been
        // collected.
        WeakReference<Activity> ref = activityRefsByTaskId.get(taskId);
        return ref != null ? ref.get() : null;
    }

    /**
     * Get registered task ids, put the current foreground task ID at the end of array!!!
     */
    @NonNull
    public int[] getActiveTaskIds() {
        // Sized by the registered entry classes, not by tracked activities. With keys 3, 5 and 7
        // and currentTaskId 5, the loop writes 3 and 7 into slots 0 and 1 and records 5's index;
        // the step below then puts 5 in slot 2, giving 3, 7, 5.
        int[] taskIds = new int[entryClasses.size()];
        int indx = -1;
        int xIndx = 0;
        for (int i = 0; i < entryClasses.size(); i++) {
            if (entryClasses.keyAt(i) != currentTaskId) {
                taskIds[xIndx] = entryClasses.keyAt(i);
                xIndx++;
            } else {
                indx = i;
            }
        }

        // indx stays -1 when the current task has no entry class, and in that case the loop has
        // already filled every slot.
        if (indx >= 0) {
            taskIds[xIndx] = entryClasses.keyAt(indx);
        }

        return taskIds;
    }

    /**
     * A null class is ignored. Registering the same task id again replaces the earlier class.
     */
    public void registerEntryClass(int taskId, Class clazz) {
        if (clazz == null) {
            return;
        }
        entryClasses.put(taskId, clazz);
        Logger2.log("LIFECYCLE", String.format(Locale.CHINA, "Put: taskId:%d, EntryCls:%s", taskId, clazz.getSimpleName()));
    }

    public Class getEntryClass(int taskId) {
        return entryClasses.get(taskId);
    }

    public void removeEntryClass(int taskId) {
        entryClasses.remove(taskId);
    }

    /**
     * Note: finish all activities by calling {@link android.app.Activity#finish()} method.
     */
    public void finishAllActivities() {
        Logger2.d("LIFECYCLE", "(All activity list) Finish all activities!");
        // Walks from newest to oldest, so the most recently created activity is asked to finish
        // first. Collected or already finishing entries are skipped.
        Iterator<WeakReference<Activity>> iterator = activityRefs.descendingIterator();

        while (iterator.hasNext()) {
            WeakReference<Activity> reference = iterator.next();
            if (reference.get() == null) {
                continue;
            }

            Activity activity = reference.get();
            if (activity.isFinishing()) {
                continue;
            }

            activity.finish();
        }

        // The list is emptied after the walk, while the per-task map and the entry classes are
        // left as they are.
        activityRefs.clear();
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity == null) {
                return;
            }

            // Only BaseActivity subclasses are tracked; other activities change neither the maps
            // nor the current task id.
            if (!(activity instanceof BaseActivity)) {
                return;
            }

            WeakReference<Activity> ref = new WeakReference<Activity>(activity);
            // Overwrites any earlier entry for this task, so the map holds only the latest created
            // activity per task.
            activityRefsByTaskId.put(activity.getTaskId(), ref);
            Logger2.log("LIFECYCLE", String.format(Locale.CHINA, "Monitor, Put: taskId:%d, activity:%s",
                    activity.getTaskId(), activity.getClass().getSimpleName()));

            Logger2.d("LIFECYCLE", String.format(Locale.CHINA, "(All activity list) Add ref:%s (@%d)",
                    activity.getClass().getSimpleName(), activity.hashCode()));
            activityRefs.add(ref);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == null) {
                return;
            }

            if (!(activity instanceof BaseActivity)) {
                return;
            }

            // Resuming a tracked activity in another task moves the foreground slot of
            // getActiveTaskIds to that task.
            currentTaskId = activity.getTaskId();
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Remove this activity ref & the empty ref.
            Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();

            while (iterator.hasNext()) {
                WeakReference<Activity> reference = iterator.next();
                // Removes both the destroyed activity and any reference already cleared by the
                // garbage collector. Only the all-activity list is pruned here; the per-task map
                // keeps its entry.
                if (reference.get() == null || reference.get() == activity) {
                    iterator.remove();

                    if (reference.get() == null) {
                        Logger2.d("LIFECYCLE", "(All activity list) Remove empty ref");
                    } else if (reference.get() == activity) {
                        Logger2.d("LIFECYCLE", String.format(Locale.CHINA, "(All activity list) Remove current ref: %s (@%d)",
                                reference.get().getClass().getSimpleName(), reference.get().hashCode()));
                    }
                }
            }
        }
    };
}
