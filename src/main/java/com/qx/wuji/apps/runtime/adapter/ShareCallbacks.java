package com.qx.wuji.apps.runtime.adapter;

import com.qx.wuji.apps.provider.share.ShareHandler;

/** The game screen's name for the share callback. */
public final class ShareCallbacks {
    private ShareCallbacks() {
    }

    public interface Listener extends ShareHandler.ShareCallback {
    }
}
