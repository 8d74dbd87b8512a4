/*
 * Routes the inherited consume to onResult. The dispatcher is cast to an IpcLauncher, and a
 * dispatcher of another type throws ClassCastException.
 */
package com.qx.wuji.process.ipc.activity.result;

import android.content.Intent;

/** A ResultConsumer that receives the launcher. */
public interface IpcResultCallback extends ResultConsumer {
    boolean onResult(IpcLauncher launcher, int resultCode, Intent data);

    @Override
    default boolean consume(ResultDispatcher dispatcher, int resultCode, Intent data) {
        return onResult((IpcLauncher) dispatcher, resultCode, data);
    }
}
