package com.qx.wuji.updatecheck;

/**
 * The answer of an update check. It may arrive on any thread.
 */
public interface UpdateCheckListener {
    void onUpdateAvailable();

    void onUpdateUnavailable();
}
