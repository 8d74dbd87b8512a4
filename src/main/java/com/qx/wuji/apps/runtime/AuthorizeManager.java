/*
 * Shows a dialog titled with the app's name that asks about one scope, and passes the user's
 * choice to the handler: true for allow, false for deny. Each button press closes the dialog after
 * its listener runs, so one press gives one answer.
 */
package com.qx.wuji.apps.runtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.qx.wuji.apps.R;
import com.qx.wuji.apps.callback.MessageHandler;

/** Asks the user whether the running app may use a scope; the answer goes to the handler as a Boolean. */
public class AuthorizeManager {
    private final String appName;

    AuthorizeManager(String appName) {
        this.appName = appName;
    }

    public void authorize(Activity activity, String scope, final MessageHandler<Boolean> handler) {
        // With setCancelable(false), the back key and outside touches can't close the dialog, so
        // it closes only through a button that answers the handler.
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage(activity.getString(R.string.apps_host_authorize_message, scope))
                .setCancelable(false)
                .setPositiveButton(R.string.apps_host_authorize_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.handle(true);
                    }
                })
                .setNegativeButton(R.string.apps_host_authorize_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.handle(false);
                    }
                })
                .show();
    }
}
