/*
 * Follows the download of one subpackage and, on success, passes the downloaded file to the
 * runtime for installation. It chains a SubpackageInstallCallback that carries the same game
 * handle, so the handle is resolved only once installation finishes. Start, progress and retry
 * events are only logged. A download failure resolves the handle straight away with a failure
 * message.
 */
package com.qx.wuji.games.action.subpackage;

import android.os.Bundle;
import android.util.Log;

import com.cocos.game.CocosGameHandle;
import com.cocos.game.CocosGameRuntime;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

public class SubpackageDownloadCallback implements CocosGameRuntime.PackageDownloadListener {

    private CocosGameHandle.GameLoadSubpackageHandle subpackageHandle;
    private String subpackageRoot;
    public final String TAG = "GameSubPkgDownloadCb";

    public SubpackageDownloadCallback(CocosGameHandle.GameLoadSubpackageHandle subpackage, String subRoot) {
        subpackageHandle = subpackage;
        subpackageRoot = subRoot;
    }

    @Override
    public void onDownloadStart() {
        Log.d(TAG, "mGameSubpackageDownloadListener.onDownloadStart");
    }

    @Override
    public void onDownloadProgress(long progress, long total) {
        Log.d(TAG, "mGameSubpackageDownloadListener.onDownloadProgress");
    }

    @Override
    public void onDownloadRetry(int retry) {
        Log.d(TAG, "mGameSubpackageDownloadListener.onDownloadRetry: " + retry);
    }

    /**
     * @param packagePath 下载下来的游戏包路径
     */
    @Override
    public void onSuccess(String packagePath) {
        Log.d(TAG, "mGameSubpackageDownloadListener.onSuccess");
        // The bundle identifies the package by app id, the current version and the downloaded
        // path. Hash and extend data are left empty. The subpackage root from the constructor
        // tells the runtime which subpackage this file belongs to.
        Bundle bundle = new Bundle();
        bundle.putString("rt_game_package_app_id", ActivityTracker.getAppId());
        bundle.putString("rt_game_package_extend_data", "");
        bundle.putString("rt_game_package_hash", "");
        bundle.putString("rt_game_package_path", packagePath);
        bundle.putString("rt_game_package_version", String.valueOf(ActivityTracker.getCurrent().getVersion()));
        bundle.putString("rt_game_package_subpackage_root", subpackageRoot);
        /* 安装游戏包 */
        GameCoreRuntime.getInstance().getRuntime().installGamePackage(bundle, new SubpackageInstallCallback(subpackageHandle));
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log.e(TAG, "mGameSubpackageDownloadListener.onFailure:", throwable);
        // String.valueOf keeps the message buildable when the throwable is null, giving "null" in
        // the text.
        subpackageHandle.failure("subpackage download fail, error " + String.valueOf(throwable));
    }
}
