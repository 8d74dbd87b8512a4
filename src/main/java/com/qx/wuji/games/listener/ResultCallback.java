/*
 * Receives an outcome: either a result string, or an error code with a message.
 */
package com.qx.wuji.games.listener;

public interface ResultCallback {

    void onSuccess(String result);

    void onFailure(String errCode, String errMsg);
}
