package com.qx.wuji.apps.setting.oauth.view;

import android.app.Activity;
import android.widget.FrameLayout;

/** The OAuth optionlogin view of the host factory. */
public class OptionLoginView extends FrameLayout {
    public OptionLoginView(Activity activity, boolean showLoading, String appId, boolean isDirectLogin) {
        super(activity);
    }
}
