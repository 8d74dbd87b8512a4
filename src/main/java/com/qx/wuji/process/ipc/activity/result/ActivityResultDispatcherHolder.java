/*
 * Narrows the holder's dispatcher to the activity's own dispatcher type.
 */
package com.qx.wuji.process.ipc.activity.result;

public interface ActivityResultDispatcherHolder extends ResultDispatcherHolder {
    @Override
    ActivityResultDispatcher getResultDispatcher();
}
