/*
 * Reacts to a session-expiry broadcast by putting a prompt in front of each task that has a
 * registered entry class and a tracked activity. For each task id from TaskActivityManager, the
 * latest tracked activity in that task launches a blank host activity, and a dialog is shown once
 * that activity is ready. Confirming the dialog logs out through the auth service. It then clears
 * back to the task's entry class with a reason bundle, or finishes the blank activity when no
 * entry class is found. Tasks are visited with the foreground task last.
 */
package com.velvilor.wallet.auth.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.AuthService;
import com.velvilor.wallet.bizbase.ui.ActivityHelper;
import com.velvilor.wallet.bizbase.ui.DialogHelper;
import com.velvilor.wallet.bizbase.ui.SPBlankActivity;
import com.velvilor.wallet.framework.widget.AlertDialog2.NegativeListener;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Note: handle session expire event
 */
public class SessionExpiredReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger2.log("LIFECYCLE", "======================登录态失效==========================");
        // The foreground task id is placed last in this array, so its prompt is launched after the
        // prompts for the other tasks. An empty array means no entry class is registered, and
        // nothing is shown.
        int[] activeTaskIds = TaskActivityManager.getInstance().getActiveTaskIds();
        for (int i = 0; i < activeTaskIds.length; i++) {
            int taskId = activeTaskIds[i];
            Activity activity = TaskActivityManager.getInstance().getActivityByTaskId(taskId);
            Logger2.log("LIFECYCLE", String.format(Locale.CHINA, "start session expired dialog: taskId:%d, from activity:%s",
                    taskId, activity != null ? activity.getClass().getSimpleName() : ""));

            // A task whose tracked activity was never recorded or has already been collected gets
            // no prompt.
            if (activity != null) {
                SPBlankActivity.launch(activity, new SPBlankActivity.ActivityCallback() {
                    @Override
                    public void onActivityReady(SPBlankActivity activity) {
                        // The dialog callback holds the blank activity only weakly, so an open
                        // dialog does not keep that activity alive. The reference is checked again
                        // before use.
                        final WeakReference<SPBlankActivity> activityRef = new WeakReference<>(activity);
                        final DialogHelper dialogHelper = new DialogHelper(activity);
                        dialogHelper.showDialog("提示", "您的登录态已失效，请重新登录", "确定", new NegativeListener() {

                            @Override
                            public void onNegative() {
                                // Logout runs before the activity check below, so it happens even
                                // when the blank activity is already gone. A missing auth service
                                // skips it.
                                AuthService logoutManager = ServiceManager.getInstance().getAuthService();
                                if (logoutManager != null) {
                                    logoutManager.logout();
                                }

                                Activity blankActivity = activityRef.get();
                                if (blankActivity != null && !blankActivity.isFinishing()) {
                                    // clear top to the entry class registered for this task.
                                    int taskId = blankActivity.getTaskId();
                                    // The entry class is looked up by the blank activity's own
                                    // task id, not by the task id used to launch it.
                                    Class clazz = TaskActivityManager.getInstance().getEntryClass(taskId);
                                    // A null entry class is reported through Asserts and the log.
                                    // If execution continues, the else branch finishes the blank
                                    // activity instead of navigating.
                                    Asserts.assertTrue("SPHostAppConfig.sWalletEntryClass shouldn't be null!!", clazz != null);
                                    Logger2.log("AUTH", String.format(Locale.CHINA, "Will clearTop to '%s' because of session expire",
                                            clazz != null ? clazz.getSimpleName() : ""));
                                    if (clazz != null) {
                                        Bundle bundle = new Bundle();
                                        // The bundle tells the entry screen why it was brought
                                        // forward: a fixed failure-reason code and a logout
                                        // clear-top reason.
                                        bundle.putString("KEY_REQUEST_FAIL_REASON", "10006");
                                        bundle.putString("HOME_CLEARTOP_REASON", "logout");
                                        ActivityHelper.launchActivity(blankActivity, clazz, bundle, 0);
                                    } else {
                                        blankActivity.finish();
                                    }
                                }
                            }
                        }, null, null, false);
                    }
                });
            }
        }
    }
}
