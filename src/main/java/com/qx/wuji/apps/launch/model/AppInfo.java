package com.qx.wuji.apps.launch.model;

import android.content.Intent;

import com.qx.wuji.games.launcher.GameLauncher;
import com.qx.wuji.pms.model.PMSAppInfo;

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
    private PMSAppInfo packageInfo;
    private String packageUrl;
    private String packageHash;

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
        return packageInfo != null && packageInfo.appKey != null ? packageInfo.appKey : appKey;
    }

    public String getAppName() {
        return appName == null && packageInfo != null ? packageInfo.appName : appName;
    }

    public String getIconUrl() {
        return iconUrl == null && packageInfo != null ? packageInfo.iconUrl : iconUrl;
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

    /** What the game server says of the app: its description, and its package's address and hash. */
    public void setPackage(PMSAppInfo packageInfo, String packageUrl, String packageHash) {
        this.packageInfo = packageInfo;
        this.packageUrl = packageUrl;
        this.packageHash = packageHash;
    }

    public PMSAppInfo getPackageInfo() {
        return packageInfo;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getPackageHash() {
        return packageHash;
    }

    /** What a share of the app shows: its name, description and icon. */
    public PMSAppInfo getShareInfo() {
        return packageInfo;
    }
}
