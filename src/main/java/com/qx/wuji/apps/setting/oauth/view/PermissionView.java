package com.qx.wuji.apps.setting.oauth.view;

import android.app.Activity;
import android.widget.FrameLayout;

/** The OAuth permission view of the host factory. */
public class PermissionView extends FrameLayout {
    public PermissionView(Activity activity) {
        super(activity);
    }
}
