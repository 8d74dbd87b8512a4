/*
 * Shows a permission prompt titled with the app's name, with the permission's label as its
 * message. One listener receives both the deny and the allow button, so that listener has to tell
 * the two apart itself.
 */
package com.qx.wuji.apps.setting.oauth;

import android.app.Activity;
import android.content.DialogInterface;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.res.widget.dialog.CustomDialog;
import com.qx.wuji.games.action.permission.PermissionUtils;

/** Asks the user whether the app may use a permission; the listener hears the button chosen. */
public class OAuthDialogHelper {

    public static void showAuthDialog(Activity activity, ActivityTracker app, CocosGameHandle.Permission permission,
                                      DialogInterface.OnClickListener listener) {
        // Both buttons share the same listener. Neither button has a handler of its own.
        new CustomDialog.Builder(activity)
                .setTitle(app.getName())
                .setMessage(PermissionUtils.getPermissionLabel(permission))
                .setNegativeButton("拒绝", listener)
                .setPositiveButton("允许", listener)
                .setCancelable(false)
                .show();
    }
}
