package com.qx.wuji.pms.network.callback;

import com.qx.wuji.pms.callback.PmsCallback;

public class AdCallbacks {

    /**
     * Passes a handled answer on to the callback as its result.
     */
    public static void notifyCallback(Object data, PmsCallback callback) {
        callback.onResult(data);
    }
}
