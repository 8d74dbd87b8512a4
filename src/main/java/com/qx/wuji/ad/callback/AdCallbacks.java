package com.qx.wuji.ad.callback;

/**
 * Functional interfaces for ads callback.
 **/
public interface AdCallbacks {

    /**
     * Both callbacks take no arguments; the call itself is the whole signal.
     */
    interface ActionCallback {
        void onAction();
    }

    interface ResultCallback {
        void onResult();
    }
}
