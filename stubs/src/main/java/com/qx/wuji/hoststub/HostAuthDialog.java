package com.qx.wuji.hoststub;

import android.app.Activity;
import android.content.DialogInterface;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.setting.oauth.OAuthDialogHelper;
import com.qx.wuji.games.callback.AuthDialogCallback;

/**
 * Stand-in for the host app's authorization dialog provider: it asks the user with the runtime's own
 * authorization dialog and answers the choice.
 */
public class HostAuthDialog {

    public void showAuthDialog(Activity activity, ActivityTracker app, CocosGameHandle.Permission permission, final AuthDialogCallback callback) {
        OAuthDialogHelper.showAuthDialog(activity, app, permission, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
            }
        });
    }
}
