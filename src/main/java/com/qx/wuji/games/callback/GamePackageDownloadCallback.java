/*
 * Receives download events for the game package, reporting progress under the "cpk" key and
 * recording start, success and failure in GameStatistics. On success it stores the downloaded path
 * in GameCoreRuntime and calls installGamePackage, which reads that stored path. On failure it
 * reports an error code and shows a retry message in the loading view. Unlike the core download
 * callbacks, it does not time the download.
 */
package com.qx.wuji.games.callback;

import android.util.Log;

import com.cocos.game.CocosGameRuntime;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.apps.view.LoadingView2;
import com.qx.wuji.games.launch.GameLoadingView;
import com.qx.wuji.games.runtime2.GameCoreRuntime;
import com.qx.wuji.games.stats.GameStatistics;

public class GamePackageDownloadCallback implements CocosGameRuntime.PackageDownloadListener {
    public final String TAG = "WujiGamePkgDownloadCb";
    private GameLoadingView gameCallback;
    private AppInfo appInfo;

    public GamePackageDownloadCallback(LoadingView2 callback, AppInfo appInfo) {
        // The cast throws ClassCastException unless callback is a GameLoadingView.
        gameCallback = (GameLoadingView) callback;
        this.appInfo = appInfo;
    }

    @Override
    public void onDownloadStart() {
        Log.d(TAG, "mGamePackageDownloadListener.onDownloadStart");
        gameCallback.onPackageDownloadStart();
        GameStatistics.getInstance().onGamePackageDownloadStart(appInfo);
    }

    @Override
    public void onDownloadProgress(long downloaded, long total) {
        Log.d(TAG, "mGamePackageDownloadListener.onDownloadProgress:" + downloaded + "," + total);
        gameCallback.updateDownloadProgress("cpk", downloaded, total);
    }

    @Override
    public void onDownloadRetry(int retryCount) {
        // Retries are only logged; nothing here restarts or counts them.
        Log.d(TAG, "mGamePackageDownloadListener.onDownloadRetry: " + retryCount);
    }

    @Override
    public void onSuccess(String s) {
        Log.d(TAG, "mGamePackageDownloadListener.onSuccess");
        GameStatistics.getInstance().onGamePackageDownloadSuccess(appInfo);
        gameCallback.onPackageDownloadFinish();
        // The path must be stored before installGamePackage runs, because that method builds its
        // bundle from the saved gamePackagePath.
        GameCoreRuntime.getInstance().setGamePackagePath(s);
        GameCoreRuntime.getInstance().installGamePackage();
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log.e(TAG, "mGamePackageDownloadListener.onFailure:", throwable);
        GameStatistics.getInstance().onGamePackageDownloadFail(appInfo, throwable.getMessage());
        GameCoreRuntime.getInstance().reportError("1006");
        gameCallback.showDownloadError("cpk", GameCoreRuntime.getInstance().getActivity().getString(R.string.runtime_error_on_download_package_retry));
    }
}
