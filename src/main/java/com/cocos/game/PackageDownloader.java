/*
 * Downloads a package zip into the core directory and unpacks it there, relaying events to a
 * PackageDownloadListener. execute prepares files/core/<packageName>, creates the shared
 * DownloadListener2 once, and starts a FileDownloader that writes temp.zip. On success the zip is
 * unpacked into the package directory and deleted. On failure the temp file is removed and the
 * error is wrapped before notifyFailure passes it on. cancel stops the current FileDownloader. One
 * AsyncHttpClient, configured on first use, serves every download.
 */
package com.cocos.game;

import android.util.Log;

import com.cocos.game.download.DownloadListener2;
import com.cocos.game.download.FileDownloader;
import com.cocos.game.exception.NetworkException;
import com.cocos.game.exception.ResponseException;
import com.cocos.game.storage.FileUtils;
import com.cocos.game.storage.ZipUtils;
import com.loopj.android.http.AsyncHttpClient;
import android.text.TextUtils;

import java.io.File;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

class PackageDownloader {
    private static final String TAG = PackageDownloader.class.getSimpleName();
    private final CocosGameRuntime.PackageDownloadListener callback;

    private final String url;
    private final String packageName;

    /**
     * Replaced on each downloadFile call and cleared by cancel.
     */
    private FileDownloader downloader = null;
    private DownloadListener2 fileListener = null;
    /**
     * Reset to 0 in execute and never changed afterwards, so reported progress equals the bytes
     * written by the current download.
     */
    private long downloadedBytes = 0;
    /**
     * Reset to -1 in execute and not read elsewhere; progress uses the size the downloader reports
     * instead.
     */
    private long totalSize = -1;
    private AsyncHttpClient httpClient;

    PackageDownloader(CocosGameRuntime.PackageDownloadListener callback, String packageName, String url) {
        this.callback = callback;
        this.packageName = packageName;
        this.url = url;
    }

    void execute() {
        String coreDir = CocosGameRuntimeImpl.getInstance().getContext().getFilesDir().getAbsolutePath() + "/core";

        if (!TextUtils.isEmpty(coreDir)) {
            final File packageDir = new File(coreDir, packageName);
            if(!packageDir.exists()) {
                // mkdir creates only the last level, so the core directory itself must already
                // exist for this to succeed.
                packageDir.mkdir();
            }
            File tmpFile = new File(packageDir, "temp.zip");
            downloadedBytes = 0;
            totalSize = -1;

            // Built once and reused on later execute calls. It keeps the packageDir, tmpFile and
            // coreDir from the first call, which stay the same because packageName never changes.
            if (fileListener == null) {
                fileListener = new DownloadListener2() {

                    @Override
                    public void onStart(String path) {
                        Log.d(TAG, "mOnFileDownloadListener.onDownloadStart:" + path);

                        if (callback != null) {
                            callback.onDownloadStart();
                        }
                    }

                    @Override
                    public void onDownloadProgress(long bytesWritten, long totalSize_) {
                        Log.d(TAG, "mOnFileDownloadListener.onDownloadProgress:" + bytesWritten + ",totalSize:" + totalSize_);

                        if (callback != null) {
                            // Adds downloadedBytes as an offset. With downloadedBytes at 0, 500
                            // bytes written of 2000 reports (500, 2000).
                            callback.onDownloadProgress(downloadedBytes + bytesWritten, totalSize_);
                        }
                    }

                    @Override
                    public void onSuccess(String path) {
                        Log.d(TAG, "mOnFileDownloadListener.onDownloadSuccess:" + path);
                        // unzip file.
                        ZipUtils.unzip(path, packageDir.getAbsolutePath());
                        FileUtils.deleteFile(path);
                        if (callback != null) {
                            callback.onSuccess(coreDir);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage, Throwable error) {
                        Log.d(TAG, "mOnFileDownloadListener.onDownloadFailure:" + errorMessage);
                        FileUtils.deleteFile(tmpFile.getAbsolutePath());
                        Exception e;
                        // A disk-full message becomes a ResponseException; every other failure
                        // becomes a NetworkException carrying the status code.
                        if (errorMessage != null && errorMessage.contains("No space left on device")) {
                            e = new ResponseException(url, errorMessage, error);
                        } else {
                            e = new NetworkException(url, statusCode, error);
                        }
                        notifyFailure(e);
                    }

                    @Override
                    public void onDownloadRetry(int count) {
                        if (callback != null) {
                            callback.onDownloadRetry(count);
                        }
                    }
                };
            }

            downloadFile(tmpFile.getAbsolutePath(), url, "zip");
        }
    }

    void cancel() {
        if(downloader != null) {
            downloader.cancel();
            downloader = null;
        }
    }

    /**
     * A null error is replaced with "unknown error", so listeners never receive null.
     */
    private void notifyFailure(Exception error) {
        if (error == null) {
            error = new Exception("unknown error");
        }
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    private void downloadFile(String path, String url, String type) {
        Log.e("downalodcore_df", "_downloadFile:" + url);

        // Each call makes a new FileDownloader; only the latest one is kept for cancel.
        downloader = new FileDownloader(path, url, type, getHttpClient(), fileListener);
        downloader.start();
    }

    private AsyncHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
            httpClient.setEnableRedirects(true);
            // In this library these values mean up to 10 retries, 2000 ms apart. The two
            // allowRetryExceptionClass calls are static and let timeouts and SSL errors be
            // retried.
            httpClient.setMaxRetriesAndTimeout(10, 2000);
            AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
            AsyncHttpClient.allowRetryExceptionClass(SSLException.class);
        }
        // These headers are cleared on every fetch so that a request does not reuse a Range or
        // Accept-Encoding value left on the shared client.
        httpClient.removeHeader("Range");
        httpClient.removeHeader("Accept-Encoding");
        return httpClient;
    }
}
