package com.qx.wuji.games.download;

import com.qx.wuji.games.runtime2.GameCoreRuntime;

/**
 * Retries a failed download from the loading screen: the launch goes on again from the core step,
 * which passes what is installed and downloads what is missing.
 */
public class GameDownloadManager {
    public void retryDownload() {
        GameCoreRuntime.getInstance().checkOrInstallCore();
    }
}
