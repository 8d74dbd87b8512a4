/*
 * Shows a toast through the host when the request has a non-empty message, and answers success in
 * every case.
 */
package com.velvilor.browser.bridge.action;

import android.text.TextUtils;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.browser.bridge.BridgeHost;

public class ToastAction extends BridgeAction {

    public ToastAction(BridgeHost bridge) {
        super(bridge);
    }

    @Override
    public void handle(Object param, BridgeWebViewClient.ResponseCallback callback) {
        super.handle(param, callback);

        String message;
        int delay = 0;
        if (requestJson != null) {
            message = requestJson.optString("message");
            // delay stays 0 unless the key is present; a present but non-numeric delay also gives
            // 0 from optInt.
            if (requestJson.has("delay")) {
                delay = requestJson.optInt("delay");
            }

            // An empty or missing message skips the host call but still reports success.
            if (!TextUtils.isEmpty(message)) {
                bridge.showToast(message, delay);
            }
        }
        sendSuccess();
    }
}
