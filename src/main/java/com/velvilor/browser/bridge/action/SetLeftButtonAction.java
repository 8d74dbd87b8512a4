/*
 * Builds a BridgeActions from the icon, onClick and type fields and hands it to the host as the
 * left button, answering success even if the request did not parse.
 */
package com.velvilor.browser.bridge.action;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.browser.bridge.BridgeActions;
import com.velvilor.browser.bridge.BridgeHost;

public class SetLeftButtonAction extends BridgeAction {

    public SetLeftButtonAction(BridgeHost bridge) {
        super(bridge);
    }

    @Override
    public void handle(Object param, BridgeWebViewClient.ResponseCallback callback) {
        super.handle(param, callback);

        if (requestJson != null) {

            // Unlike the right button, no text field is copied here.
            BridgeActions action = new BridgeActions();
            action.setIcon(requestJson.optString("icon"));
            action.setOnClick(requestJson.optString("onClick"));
            action.setType(requestJson.optString("type"));
            bridge.setLeftButton(action);
        }
        sendSuccess();
    }
}
