/*
 * The contract the host implements to open its share menu with JSON parameters, reporting a
 * cancellation or a failure through Callback.
 */
package com.qx.wuji.apps.runtime.interfaces;

import android.content.Context;

import org.json.JSONObject;

/** The host's share menu. */
public interface SocialShareService {
    void share(Context context, JSONObject params, Callback callback);

    interface Callback {
        void onCancel();

        void onFail();
    }
}
