package com.qx.wuji.games.callback;

import android.os.Bundle;
import android.util.Log;

import com.cocos.game.CocosGameRuntime;
import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.apps.view.LoadingView2;
import com.qx.wuji.games.launch.GameLoadingView;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

/**
 * Version check of a downloaded core. The installed core goes on to the game's version check; a
 * missing or other core version asks the package service for the core.
 */
public class CoreVersionCheckCallback implements CocosGameRuntime.PackageCheckVersionListener {
    public final String TAG = "GameCoreVersionCheckCb";
    private GameLoadingView gameCallback;
    private final AppInfo appInfo;

    public CoreVersionCheckCallback(LoadingView2 callback, AppInfo appInfo) {
        if (callback instanceof GameLoadingView) {
            gameCallback = (GameLoadingView) callback;
        }
        this.appInfo = appInfo;
    }

    @Override
    public void onCheckVersionStart(Bundle bundle) {
        if (gameCallback != null) {
            gameCallback.onCheckVersionStart();
        }
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "onSuccess");
        GameCoreRuntime.getInstance().checkGameVersion();
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log.d(TAG, "onFailure: " + throwable);
        GameCoreRuntime.getInstance().updateCorePackage();
    }

    /** A core update that failed to download: the full core is asked for again. */
    public void onSubPackageDownloadFailed() {
        GameCoreRuntime.getInstance().updateCorePackage();
    }
}
