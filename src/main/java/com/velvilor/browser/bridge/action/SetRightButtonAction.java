/*
 * Follows the same flow as the left button, but also copies the "text" field, so the right button
 * can carry a label as well as an icon.
 */
package com.velvilor.browser.bridge.action;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.browser.bridge.BridgeActions;
import com.velvilor.browser.bridge.BridgeHost;

public class SetRightButtonAction extends BridgeAction {

    public SetRightButtonAction(BridgeHost bridge) {
        super(bridge);
    }

    @Override
    public void handle(Object param, BridgeWebViewClient.ResponseCallback callback) {
        super.handle(param, callback);

        if (requestJson != null) {
            // Missing keys become empty strings through optString, so every setter receives a
            // non-null string.
            BridgeActions action = new BridgeActions();
            action.setText(requestJson.optString("text"));
            action.setIcon(requestJson.optString("icon"));


            action.setOnClick(requestJson.optString("onClick"));
            action.setType(requestJson.optString("type"));

            bridge.setRightButton(action);
        }
        sendSuccess();
    }

}
