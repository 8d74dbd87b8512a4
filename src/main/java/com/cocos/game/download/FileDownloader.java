/*
 * Downloads one URL into a local file through a shared AsyncHttpClient and forwards each HTTP
 * callback to an optional DownloadListener2. The constructor only stores its arguments, and
 * nothing is requested until start() issues a GET with a range-resuming file handler. That
 * handler's start, progress, retry, success and failure events are mapped onto the listener. The
 * returned RequestHandle is kept so that cancel() can abort the request once start() has run.
 */
package com.cocos.game.download;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;

/**
 * 单文件下载
 */
public class FileDownloader implements CancelableTask {
    private static final String TAG = FileDownloader.class.getSimpleName();

    private String url;                 // 下载链接
    private String savePath;            // 保存路径
    private String mTag;                // 网络请求的Tag
    private AsyncHttpClient httpClient; // 网络请求对象

    private DownloadListener2 listener; // 下载监听接口

    /**
     * Set only by start(), and null until then, so cancel() before start() does nothing.
     */
    private RequestHandle requestHandle;

    public FileDownloader(String savePath, String url, String tag, AsyncHttpClient asyncHttpClient, DownloadListener2 listener) {
        this.savePath = savePath;
        this.url = url;
        this.mTag = tag;
        this.httpClient = asyncHttpClient;
        this.listener = listener;
    }

    /**
     * 获取请求的文件内容大小
     *
     * @param headers e.g.: Accept-Ranges: bytes Content-Length: 801 Content-Range: bytes 425563-426363/437557
     * @return e.g.: 437557
     */
    private static long parseContentLength(Header[] headers) {
        // Only the first Content-Range header is examined, because the break below ends the loop
        // whether or not it parsed. Later headers are ignored and -1 results.
        for (Header header : headers) {
            if (!header.getName().equals("Content-Range")) {
                continue;
            }
            String rangeString = header.getValue();
            if (rangeString != null) {
                // The total comes after the slash: "bytes 425563-426363/437557" yields 437557,
                // while a non-numeric value such as "*" fails parsing and falls through to -1.
                int index = rangeString.indexOf("/");
                if (index >= 0) {
                    rangeString = rangeString.substring(index + 1);
                    try {
                        long contentLength = Long.parseLong(rangeString);
                        Log.d(TAG, "getContentLengthFromHeader: " + contentLength);
                        return contentLength;
                    } catch (NumberFormatException e) {
                    }
                }
            }
            break;
        }
        return -1;
    }

    public void start() {
        Log.d(TAG, "start ");
        // The handler writes to savePath and, as RangeFileAsyncHttpResponseHandler does, resumes
        // from the bytes already in that file.
        requestHandle = httpClient.get(url, new RangeFileAsyncHttpResponseHandler(new File(savePath)) {
            @Override
            public void onStart() {
                super.onStart();
                notifyStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                // When the total is known, a last progress event with the file's full length is
                // sent before success, so the listener's final progress value matches the file on
                // disk.
                long totalSize = parseContentLength(headers);
                if (totalSize != -1) {
                    notifyProgress(response.length(), totalSize);
                }
                notifySuccess(response.getAbsolutePath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
                String errorMsg = throwable != null ? throwable.getMessage() : "";
                Log.e(TAG, "downloadFileSingleThread, onFailure, msg: " + errorMsg);

                // A 404 status overrides any message; otherwise a message containing the disk-full
                // text is reduced to exactly "No space left on device".
                if (statusCode == 404) {
                    errorMsg = "404";
                } else if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("No space left on device")) {
                    errorMsg = "No space left on device";
                }

                // getMessage() may return null, so this turns a null message into an empty string
                // before it reaches the listener.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "";
                }

                if (listener != null) {
                    listener.onFailure(statusCode, errorMsg, throwable);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                notifyProgress(bytesWritten, totalSize);
            }

            @Override
            public void onRetry(int retryNum) {
                // The listener hears of the retry before the base handler runs its own retry
                // handling.
                notifyRetry(retryNum);
                super.onRetry(retryNum);
            }
        });
    }

    private void notifyStart() {
        Log.d(TAG, "notifyStart ");
        if (listener != null) {
            listener.onStart(mTag);
        }
    }

    private void notifySuccess(String downloadedFilePath) {
        Log.d(TAG, "notifySuccess ");
        if (listener != null) {
            listener.onSuccess(downloadedFilePath);
        }
    }

    private void notifyProgress(long current, long total) {
        if (listener != null) {
            listener.onDownloadProgress(current, total);
        }
    }

    private void notifyRetry(final int retryNum) {
        Log.d(TAG, "notifyRetry: " + retryNum);
        if (listener != null) {
            listener.onDownloadRetry(retryNum);
        }
    }

    @Override
    public void cancel() {
        if (null != requestHandle) {
            // Passing true lets the request be interrupted even if it is already running.
            requestHandle.cancel(true);
        }
    }

}
