/*
 * Listens to a core-package download tied to a CoreVersionCheckCallback. It works like
 * CorePackageDownloadCallback but reports progress under "core_update" and sends named start,
 * success and fail events through AppPathManager. Success installs the core through
 * GameCoreRuntime.installCore and only then finishes the loading view. Failure shows nothing
 * itself and hands recovery to the version-check callback through onSubPackageDownloadFailed.
 */
package com.qx.wuji.games.callback;

import android.util.Log;

import com.cocos.game.CocosGameRuntime;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.games.launch.GameLoadingView;
import com.qx.wuji.games.runtime2.GameCoreRuntime;
import com.qx.wuji.games.stats.GameStatistics;

import org.json.JSONObject;

public class CoreSubPackageDownloadCallback implements CocosGameRuntime.PackageDownloadListener {
    public final String TAG = "GameCoreSubPackageCb";
    private GameLoadingView gameCallback;
    /**
     * Its onSubPackageDownloadFailed is called when the download fails, so the reaction to failure
     * is decided there rather than here.
     */
    private CoreVersionCheckCallback failureHandler;
    private AppInfo appInfo;
    private long startTime;

    public CoreSubPackageDownloadCallback(GameLoadingView callback, CoreVersionCheckCallback failureHandler, AppInfo appInfo) {
        this.appInfo = appInfo;
        this.failureHandler = failureHandler;
        this.gameCallback = callback;
    }

    @Override
    public void onDownloadStart() {
        Log.d(TAG, "mCorePackageDownloadListener.onDownloadStart");
        GameStatistics.getInstance().onCoreDownloadStart(appInfo);
        startTime = System.currentTimeMillis();
        gameCallback.onPackageDownloadStart();
        reportDownloadEvent("minigame_update_sub_download_start", appInfo);
    }

    @Override
    public void onDownloadProgress(long downloaded, long total) {
        Log.d(TAG, "mCorePackageDownloadListener.onDownloadProgress:" + downloaded + "," + total);
        // The "core_update" key keeps this download's progress apart from the full core download,
        // which reports under "core".
        gameCallback.updateDownloadProgress("core_update", downloaded, total);
    }

    @Override
    public void onDownloadRetry(int retryCount) {
        Log.d(TAG, "mCorePackageDownloadListener.onDownloadRetry: " + retryCount);
        // Resetting on retry means the duration sent on success covers only the final attempt.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onSuccess(String s) {
        Log.d(TAG, "mCorePackageDownloadListener.onSuccess");
        long downloadSuccessTime = System.currentTimeMillis();
        long downloadTime = downloadSuccessTime - startTime;
        GameStatistics.getInstance().onCoreDownloadSuccess(appInfo, downloadTime);
        reportDownloadEvent("minigame_update_sub_download_success", appInfo);
        GameCoreRuntime.getInstance().installCore(s);
        gameCallback.onPackageDownloadFinish();
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log.e(TAG, "mCorePackageDownloadListener.onFailure:", throwable);
        reportDownloadEvent("minigame_update_sub_download_fail", appInfo);
        failureHandler.onSubPackageDownloadFailed();
    }

    /**
     * Builds a JSON payload with appid, from and scheme and sends it under the given event name.
     * Any exception, such as a JSON error or a null appInfo, is caught and ignored, so event
     * reporting cannot stop the download flow.
     */
    public void reportDownloadEvent(String type, AppInfo appInfo) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("appid", appInfo.getAppId());
            jo.put("from", appInfo.getLaunchFrom());
            jo.put("scheme", appInfo.getScheme());
            AppPathManager.get().onEvent(type, jo.toString());
        } catch (Exception e) {
        }
    }
}
