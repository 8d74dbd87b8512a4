package com.qx.wuji.apps.launch.model;

import android.content.Intent;

import com.qx.wuji.games.launcher.GameLauncher;

/**
 * What a mini-app was launched with, read from its launch intent: the launcher's extras, and the
 * name, icon and source a host may add.
 */
public class AppInfo {
    public static final String EXTRA_APP_NAME = "appName";
    public static final String EXTRA_ICON_URL = "iconUrl";
    public static final String EXTRA_FROM = "from";

    private final String appId;
    private final String appKey;
    private final String appName;
    private final String iconUrl;
    private final String launchFrom;
    private final String scheme;
    private final int type;

    public AppInfo(Intent intent) {
        appId = intent.getStringExtra(GameLauncher.EXTRA_GAME_ID);
        appKey = intent.getStringExtra(GameLauncher.EXTRA_APP_KEY);
        type = intent.getIntExtra(GameLauncher.EXTRA_TYPE, 0);
        scheme = intent.getStringExtra(GameLauncher.EXTRA_URL);
        appName = intent.getStringExtra(EXTRA_APP_NAME);
        iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
        launchFrom = intent.getStringExtra(EXTRA_FROM);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLaunchFrom() {
        return launchFrom;
    }

    public String getScheme() {
        return scheme;
    }

    public int getType() {
        return type;
    }
}
