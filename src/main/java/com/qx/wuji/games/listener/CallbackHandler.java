/*
 * Handles a request given as a string of parameters and reports its outcome through a
 * ResultCallback.
 */
package com.qx.wuji.games.listener;

public interface CallbackHandler {

    void handle(String params, ResultCallback resultCallback);
}
