package com.qx.wuji.apps.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;

public class DialogUtils {

    /** Ties the dialog to the activity and keeps the activity's full screen while it shows. */
    public static void prepareDialog(Activity activity, Dialog dialog) {
        dialog.setOwnerActivity(activity);
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
                && dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
