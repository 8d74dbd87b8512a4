package com.qx.wuji.apps.runtime.adapter;

import android.content.Context;

import org.json.JSONObject;

/**
 * The host's share service, as the game screen calls it, and what it reports back.
 */
public interface ShareCallbacks {
    void share(Context context, JSONObject params, Listener listener);

    interface Listener {
        void onShareSuccess();

        void onShareFail();
    }
}
