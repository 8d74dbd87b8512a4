/*
 * Gives access to a dispatcher; the activity holder narrows its type.
 */
package com.qx.wuji.process.ipc.activity.result;

public interface ResultDispatcherHolder {
    ResultDispatcher getResultDispatcher();
}
