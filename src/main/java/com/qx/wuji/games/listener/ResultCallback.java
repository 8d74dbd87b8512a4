package com.qx.wuji.games.listener;

public interface ResultCallback {

    /**
     * Receives the outcome of a handled call, as success or failure.
     */
    void onSuccess(String funCall, String msg);

    void onFailure(String msg);
}
