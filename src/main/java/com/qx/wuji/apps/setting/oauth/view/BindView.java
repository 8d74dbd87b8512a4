package com.qx.wuji.apps.setting.oauth.view;

import android.app.Activity;
import android.widget.FrameLayout;

/** The OAuth bind view of the host factory. */
public class BindView extends FrameLayout {
    public BindView(Activity activity, String appId, String scope) {
        super(activity);
    }
}
