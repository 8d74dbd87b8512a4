package com.qx.wuji.apps.setting.oauth.view;

import android.app.Activity;
import android.widget.FrameLayout;

/** The OAuth login view of the host factory. */
public class LoginView extends FrameLayout {
    public LoginView(Activity activity, boolean showLoading, String appId) {
        super(activity);
    }
}
