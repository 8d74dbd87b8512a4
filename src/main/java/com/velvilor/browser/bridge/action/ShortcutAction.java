/*
 * Reads action, iconUrl, title and params and asks the host to add a shortcut; a parsed request
 * gets no response here, and an unparsed one gets a failure.
 */
package com.velvilor.browser.bridge.action;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.browser.bridge.BridgeHost;

public class ShortcutAction extends BridgeAction {

    public ShortcutAction(BridgeHost bridge) {
        super(bridge);
    }

    @Override
    public void handle(Object param, BridgeWebViewClient.ResponseCallback callback) {
        super.handle(param, callback);

        if (requestJson != null) {

            String action = requestJson.optString("action");
            String iconUrl = requestJson.optString("iconUrl");
            String title = requestJson.optString("title");
            String params = requestJson.optString("params");

            // Title comes before iconUrl here, matching BridgeHost.addShortcut rather than the
            // order in which the fields were read.
            bridge.addShortcut(action, title, iconUrl, params);
        } else {
            sendFailure();
        }

    }

}
