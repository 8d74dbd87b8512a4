package com.qx.wuji.process.ipc.activity.result;

import android.content.Intent;

/** Starts activities for a result and hands each result to the consumers added before. */
public interface ResultDispatcher {
    void addConsumer(ResultConsumer consumer);

    void startActivityForResult(Intent intent);
}
