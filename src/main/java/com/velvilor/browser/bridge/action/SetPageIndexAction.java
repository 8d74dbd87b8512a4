/*
 * Passes a page index to the host and answers success every time.
 */
package com.velvilor.browser.bridge.action;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.browser.bridge.BridgeHost;

public class SetPageIndexAction extends BridgeAction {

    public SetPageIndexAction(BridgeHost bridge) {
        super(bridge);
    }

    @Override
    public void handle(Object param, BridgeWebViewClient.ResponseCallback callback) {
        super.handle(param, callback);

        // The value 1 applies only when the request could not be parsed; a parsed request without
        // "index" yields 0 from optInt.
        int index = 1;
        if (requestJson != null) {
            index = requestJson.optInt("index");
        }

        bridge.setPageIndex(index );

        sendSuccess();
    }
}
