package com.qx.wuji.games.callback;

/**
 * What the host's permission dialog answers for a game: the user denied or granted it.
 */
public interface AuthDialogCallback {
    void onDenied();

    void onGranted();
}
