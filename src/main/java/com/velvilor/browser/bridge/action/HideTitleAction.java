/*
 * Forwards a title-hiding request to the host and answers success whether or not the request
 * parsed.
 */
package com.velvilor.browser.bridge.action;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.browser.bridge.BridgeHost;

public class HideTitleAction extends BridgeAction {

    public HideTitleAction(BridgeHost bridge) {
        super(bridge);
    }

    @Override
    public void handle(Object param, BridgeWebViewClient.ResponseCallback callback) {
        super.handle(param, callback);

        if (requestJson != null) {
            // hide defaults to 0 when missing, and the type argument is read from the "title" key.
            int hide = requestJson.optInt("hide");
            String type = requestJson.optString("title");
            bridge.setTitleHidden(hide, type);
        }

        sendSuccess();
    }

}
