/*
 * Shows or hides the toolbar through the host and answers success every time.
 */
package com.velvilor.browser.bridge.action;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.browser.bridge.BridgeHost;

public class ToggleBarAction extends BridgeAction {

    public ToggleBarAction(BridgeHost bridge) {
        super(bridge);
    }

    @Override
    public void handle(Object param, BridgeWebViewClient.ResponseCallback callback) {
        super.handle(param, callback);

        if (requestJson != null) {
            // Only show equal to 1 makes the toolbar visible; a missing key or any other number
            // hides it, so show 2 gives false.
            boolean isShow = requestJson.optInt("show") == 1;
            bridge.setToolbarVisible(isShow);
        }
        sendSuccess();
    }
}
