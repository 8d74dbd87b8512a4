/*
 * Tells the user a system permission is needed and offers the app's permission settings. With no
 * current activity, the handle is told false at once. Otherwise a non-cancelable dialog is shown,
 * so one of its two buttons must answer. Cancel reports false.
 */
package com.qx.wuji.games.action.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.res.widget.dialog.WujiDialog;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.util.PermissionSettingUtils;

public class SysPermTipDialogListener implements CocosGameHandle.GameOpenSysPermTipDialogListener {

    @Override
    public void onAuthDialogShow(final CocosGameHandle.GameAuthDialogHandle
                                         handle, final CocosGameHandle.Permission permission) {
        Log.d("AuthTag", "onAuthDialogShow() called with: gameAuthDialogHandle = [" + handle + "], permission = [" + permission + "]");
        ActivityTracker tracker = ActivityTracker.current();
        final Activity activity = tracker == null ? null : tracker.getActivity();
        if (activity == null) {
            // Answers right away so the game is not left waiting when no dialog can be shown.
            handle.handleSystemPermission(permission, false);
            return;
        }
        new WujiDialog.Builder(activity)
                .setTitle(activity.getString(R.string.game_dlg_auth_title))
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handle.handleSystemPermission(permission, false);
                            }
                        })
                .setMessage(activity.getString(R.string.game_dlg_auth))
                .setPositiveButton(activity.getString(R.string.game_dlg_positive_hint),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismisses the dialog, opens settings, and reports true at once,
                                // before anything is changed there; the actual grant is not
                                // checked here.
                                dialog.dismiss();
                                PermissionSettingUtils.openPermissionSettings(activity);
                                handle.handleSystemPermission(permission, true);
                            }
                        })
                .setCancelable(false)
                .show();
    }
}
