/*
 * Downloads a game package through FileDownloader and checks it against an optional hash before
 * reporting to the caller. startDownload builds one DownloadListener2 that forwards start,
 * progress and retry events, turns failures into NetworkException or ResponseException, and passes
 * completed files to onDownloadSuccess. A hash mismatch deletes the file and starts one more
 * download; cancel stops whichever downloader is current.
 */
package com.cocos.game;

import android.os.Bundle;
import android.util.Log;

import com.cocos.game.download.DownloadListener2;
import com.cocos.game.download.FileDownloader;
import com.cocos.game.exception.NetworkException;
import com.cocos.game.exception.ResponseException;
import com.cocos.game.storage.FileUtils;
import com.loopj.android.http.AsyncHttpClient;
import android.text.TextUtils;

import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

class PackageDownloadTask {
    private final static String TAG = PackageDownloadTask.class.getSimpleName();
    private final String appPath;
    private final String appDir;
    private FileDownloader downloader = null;
    private DownloadListener2 downloadListener = null;
    /**
     * Set after the first hash mismatch and never cleared, so a task gets at most one hash retry.
     */
    private boolean hashRetried = false;
    private AsyncHttpClient httpClient;
    private final CocosGameRuntime.PackageDownloadListener installListener;

    PackageDownloadTask(CocosGameRuntime.PackageDownloadListener installListener, String appPath, String appDir) {
        this.installListener = installListener;
        this.appPath = appPath;
        this.appDir = appDir;
    }

    void startDownload(final Bundle bundle) {
        // The listener is built only on the first call, so it keeps that call's bundle for the
        // URL, hash and app id it reads later.
        if (downloadListener == null) {
            downloadListener = new DownloadListener2() {
                @Override
                public void onSuccess(String content) {
                    Log.d(TAG, "_downloadPackage.onDownloadSuccess:" + content);
                    PackageDownloadTask.this.onDownloadSuccess(bundle, content);
                }

                @Override
                public void onStart(String content) {
                    Log.d(TAG, "_downloadPackage.onDownloadStart:" + content);
                    installListener.onDownloadStart();
                }

                @Override
                public void onDownloadProgress(long progress, long total) {
                    Log.d(TAG, "_downloadPackage.onDownloadProgress:" + progress);
                    installListener.onDownloadProgress(progress, total);
                }

                @Override
                public void onFailure(int errorCode, String error, Throwable throwable) {
                    Log.d(TAG, "_downloadPackage.onDownloadFailure:" + error);
                    Exception exception;
                    // A message containing "No space left on device" becomes a ResponseException;
                    // any other failure, a null message included, becomes a NetworkException with
                    // the error code.
                    if (error == null || !error.contains("No space left on device"))
                        exception = new NetworkException(bundle.getString("rt_game_package_url"), errorCode, throwable);
                    else
                        exception = new ResponseException(bundle.getString("rt_game_package_url"), error, throwable);
                    installListener.onFailure(exception);
                }

                @Override
                public void onDownloadRetry(int index) {
                    installListener.onDownloadRetry(index);
                }
            };
        }

        String appID = bundle.getString("rt_game_package_app_id");
        // An empty app id fails at once without starting a download.
        if (TextUtils.isEmpty(appID))
            installListener.onFailure(new Throwable("game package app id is empty"));
        else
            runDownloader(appPath, appDir, appID);
    }

    void cancel() {
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
    }

    private void onDownloadSuccess(Bundle bundle, String path) {
        String hash = bundle.getString("rt_game_package_hash");
        if (android.text.TextUtils.isEmpty(hash))
            installListener.onSuccess(path);
        else {
            // With hash "abc" set, a file hashing to "abc" succeeds; any other value deletes the
            // file, then downloads again the first time and fails the second.
            if (FileUtils.getFileHash(path).equals(hash))
                installListener.onSuccess(path);
            else {
                FileUtils.deleteFile(path);
                if (hashRetried) {
                    Throwable error = new Throwable("package hash check failure");
                    installListener.onFailure(error);
                } else {
                    hashRetried = true;
                    String appID = bundle.getString("rt_game_package_app_id");
                    runDownloader(appPath, appDir, appID);
                }
            }
        }
    }

    private void runDownloader(String appPath, String appDir, String appId) {
        // Replaces the field, so cancel always targets the latest downloader.
        downloader = new FileDownloader(appPath, appDir, appId, getHttpClient(), downloadListener);
        downloader.start();
    }

    /**
     * The client is created once per task with redirects on and up to 10 retries 2000 ms apart;
     * the retry exception classes are registered statically, so they apply to every
     * AsyncHttpClient. Range and Accept-Encoding headers are removed on each call so every
     * download starts without them.
     */
    private AsyncHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
            httpClient.setEnableRedirects(true);
            httpClient.setMaxRetriesAndTimeout(10, 2000);
            AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
            AsyncHttpClient.allowRetryExceptionClass(SSLException.class);
        }

        httpClient.removeHeader("Range");
        httpClient.removeHeader("Accept-Encoding");
        return httpClient;
    }
}
