package com.qx.wuji.apps.setting.oauth.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.qx.wuji.apps.setting.account.model.Account;

/** The OAuth setting view of the host factory. */
public class SettingView extends FrameLayout {
    public SettingView(Activity activity, Account account, Bundle settingStates) {
        super(activity);
    }
}
