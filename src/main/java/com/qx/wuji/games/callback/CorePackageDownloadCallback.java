/*
 * Receives the Cocos runtime's download events for the core package, sends progress to the game
 * loading view and times the download for statistics. On success it passes the downloaded location
 * to GameCoreRuntime.installCore, which saves the version and starts installation. On failure it
 * records the failure, reports an error code, shows a retry message in the loading view and shows
 * a toast with the formatted error.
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
import com.qx.wuji.apps.res.widget.toast.ScreenUtils;

import java.util.Locale;

public class CorePackageDownloadCallback implements CocosGameRuntime.PackageDownloadListener {
    public final String TAG = "GameCorePkgDownloadCb";
    private GameLoadingView gameCallback;
    private AppInfo appInfo;
    private long startTime;

    public CorePackageDownloadCallback(LoadingView2 callback, AppInfo appInfo) {
        // The cast requires the view passed in to be a GameLoadingView; any other LoadingView2
        // throws ClassCastException here.
        gameCallback = (GameLoadingView) callback;
        this.appInfo = appInfo;
    }

    @Override
    public void onDownloadStart() {
        Log.d(TAG, "mCorePackageDownloadListener.onDownloadStart");
        gameCallback.onPackageDownloadStart();
        GameStatistics.getInstance().onCoreDownloadStart(appInfo);
        // startTime opens the measured interval, and onDownloadRetry resets it, so onSuccess
        // reports only the last attempt's duration.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onDownloadProgress(long downloaded, long total) {
        Log.d(TAG, "mCorePackageDownloadListener.onDownloadProgress:" + downloaded + "," + total);
        gameCallback.updateDownloadProgress("core", downloaded, total);
    }

    @Override
    public void onDownloadRetry(int retryCount) {
        startTime = System.currentTimeMillis();
        Log.d(TAG, "mCorePackageDownloadListener.onDownloadRetry: " + retryCount);
    }

    @Override
    public void onSuccess(String s) {
        Log.d(TAG, "mCorePackageDownloadListener.onSuccess");
        long downloadSuccessTime = System.currentTimeMillis();
        // Elapsed milliseconds: a start at 1000 and a success at 4500 reports 3500 ms.
        long downloadTime = downloadSuccessTime - startTime;
        GameStatistics.getInstance().onCoreDownloadSuccess(appInfo, downloadTime);
        gameCallback.onPackageDownloadFinish();
        // The view is told the download finished before installation starts; installCore appends
        // detail.json to s to find the core description.
        GameCoreRuntime.getInstance().installCore(s);
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log.e(TAG, "mCorePackageDownloadListener.onFailure:", throwable);
        GameStatistics.getInstance().onCoreDownloadFail(appInfo, throwable.getMessage());
        GameCoreRuntime.getInstance().reportError("10004");
        gameCallback.showDownloadError("core", GameCoreRuntime.getInstance().getActivity().getString(R.string.runtime_error_on_download_core_package_retry));
        String tips = String.format(
                Locale.US,
                GameCoreRuntime.getInstance().getActivity().getString(R.string.runtime_error_on_download_core_package),
                throwable);
        ScreenUtils.makeText(GameCoreRuntime.getInstance().getActivity(), tips).show();
    }
}
