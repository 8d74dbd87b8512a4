/*
 * Shows an authorization dialog when the game asks for a permission and passes the user's answer
 * back through the game's dialog handle. The host app's package name picks the dialog:
 * OAuthDialogHelper with a button-click listener, or the runtime's auth dialog provider with
 * granted and denied callbacks. Both paths end in handleGamePermission with true or false.
 */
package com.qx.wuji.games.action.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.runtime.WujiRuntime;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.setting.oauth.OAuthDialogHelper;
import com.qx.wuji.games.callback.AuthDialogCallback;

public class QueryPermissionDialogListener implements CocosGameHandle.GameQueryPermissionDialogListener {
    /**
     * 游戏询问权限时弹出授权对话框
     */
    @Override
    public void onAuthDialogShow(final CocosGameHandle.GameAuthDialogHandle gameAuthDialogHandle,
                                 final CocosGameHandle.Permission gamePermission) {
        Log.d("AuthTag", "onAuthDialogShow() called with: gameAuthDialogHandle = [" + gameAuthDialogHandle + "], permission = [" + gamePermission + "]");
        // With no current tracker or activity, nothing is shown and the handle receives no answer.
        if (ActivityTracker.current() == null)
            return;
        Activity activity = ActivityTracker.current().getActivity();
        if (activity == null)
            return;

        // 按宿主包名选择授权对话框
        if (WujiRuntime.getAppContext().getPackageName().startsWith("com.example.")) {
            OAuthDialogHelper.showAuthDialog(ActivityTracker.current().getActivity(), ActivityTracker.current(),
                    gamePermission, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive and negative buttons answer the handle; any other
                            // button value leaves it unanswered.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    gameAuthDialogHandle.handleGamePermission(gamePermission, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    gameAuthDialogHandle.handleGamePermission(gamePermission, true);
                                    break;
                            }
                        }
                    });
        } else {
            // The provider reports through onGranted and onDenied instead of button codes, and
            // each maps directly to the handle's boolean.
            WujiRuntime.getAuthDialogProvider().showAuthDialog(ActivityTracker.current().getActivity(), ActivityTracker.current(), gamePermission, new AuthDialogCallback() {
                @Override
                public void onDenied() {
                    gameAuthDialogHandle.handleGamePermission(gamePermission, false);
                }

                @Override
                public void onGranted() {
                    gameAuthDialogHandle.handleGamePermission(gamePermission, true);
                }
            });
        }
    }
}
