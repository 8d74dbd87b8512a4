package com.bluefay.msg;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the host app framework's message handler: a main-thread Handler that listens to the given message ids.
 */
public class MsgHandler extends Handler {
    private final int[] ids;

    public MsgHandler(int[] ids) {
        super(Looper.getMainLooper());
        this.ids = ids;
    }

    public boolean accepts(int what) {
        for (int id : ids) {
            if (id == what) {
                return true;
            }
        }
        return false;
    }
}
