/*
 * Asks the host to open a page with the given url, title and params; a parsed request gets no
 * response here, and an unreadable one gets a failure.
 */
package com.velvilor.browser.bridge.action;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.browser.bridge.BridgeHost;

public class OpenPageAction extends BridgeAction {

    public OpenPageAction(BridgeHost bridge) {
        super(bridge);
    }

    @Override
    public void handle(Object param, BridgeWebViewClient.ResponseCallback callback) {
        super.handle(param, callback);

        if (requestJson != null) {
            String url = requestJson.optString("url");
            String title = requestJson.optString("title");
            String params = requestJson.optString("params");
            // finish is true only when optInt gives 1, so a missing key, which gives 0, means
            // false.
            boolean finish = requestJson.optInt("finish") == 1;
            bridge.openPage(url, title, params, finish);
        } else {
            sendFailure();
        }
    }
}
