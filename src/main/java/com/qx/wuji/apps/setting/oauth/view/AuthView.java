package com.qx.wuji.apps.setting.oauth.view;

import android.app.Activity;
import android.widget.FrameLayout;

/** The OAuth auth view of the host factory. */
public class AuthView extends FrameLayout {
    public AuthView(Activity activity, String scope) {
        super(activity);
    }
}
