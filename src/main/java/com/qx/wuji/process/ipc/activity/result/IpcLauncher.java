package com.qx.wuji.process.ipc.activity.result;

import android.content.Intent;

/** A ResultDispatcher under the names the launching callers use. */
public interface IpcLauncher extends ResultDispatcher {
    default void startForResult(IpcResultCallback callback) {
        addConsumer(callback);
    }

    default void launch(Intent intent) {
        startActivityForResult(intent);
    }
}
