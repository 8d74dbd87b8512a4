package com.cocos.game.download;

/**
 * 文件下载监听器
 */
public interface DownloadListener2 {

    // 下载开始
    void onStart(String tag);

    // 下载成功
    void onSuccess(String filePath);

    // 下载失败
    void onFailure(int statusCode, String errorMsg, Throwable error);

    // 下载进度更新
    void onDownloadProgress(long downloadedSize, long totalSize);

    // 下载重试
    void onDownloadRetry(int retryNumber);
}
