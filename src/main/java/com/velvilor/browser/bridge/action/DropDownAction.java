/*
 * Forwards pull-to-refresh settings to the host and answers success every time, even when the
 * request could not be parsed.
 */
package com.velvilor.browser.bridge.action;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.browser.bridge.BridgeHost;

public class DropDownAction extends BridgeAction {

    public DropDownAction(BridgeHost bridge) {
        super(bridge);
    }

    @Override
    public void handle(Object param, BridgeWebViewClient.ResponseCallback callback) {
        super.handle(param, callback);

        if (requestJson != null) {

            // -1 marks open or show as absent; a missing onDropDownRefresh becomes an empty
            // string.
            int open = requestJson.optInt("open", -1);
            String onDropDownRefresh = requestJson.optString("onDropDownRefresh");
            int show = requestJson.optInt("show", -1);

            bridge.setDropDownRefresh(open, onDropDownRefresh, show);
        }

        sendSuccess();
    }
}
