package com.qx.wuji.process.ipc.activity.result;

import android.content.Intent;

public interface ResultConsumer {
    /** True when the result was taken; the consumer is then dropped. */
    boolean consume(ResultDispatcher dispatcher, int resultCode, Intent data);
}
