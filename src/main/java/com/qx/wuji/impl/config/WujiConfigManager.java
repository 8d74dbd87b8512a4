package com.qx.wuji.impl.config;

import android.content.Context;

import com.qx.wuji.ApplicationHolder;

/**
 * The host's runtime config; the account sets its login state here.
 */
public class WujiConfigManager {
    private static final WujiConfigManager INSTANCE = new WujiConfigManager();

    public static WujiConfigManager getInstance() {
        return INSTANCE;
    }

    public void setLoginState(boolean login) {
        ApplicationHolder.getContext().getSharedPreferences("wuji_config", Context.MODE_PRIVATE).edit()
                .putBoolean("login_state", login).apply();
    }
}
