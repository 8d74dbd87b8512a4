/*
 * Bridge action for payment: after BridgeAction.handle runs, the request goes to the host's pay
 * method.
 */
package com.velvilor.wallet.bizbase.hybrid.bridge.handler;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.browser.bridge.action.BridgeAction;
import com.velvilor.wallet.bizbase.hybrid.bridge.BridgeListener;

public class PayHandler extends BridgeAction {

    private BridgeListener listener;

    public PayHandler(BridgeListener host) {
        super(host);
        this.listener = host;
    }

    @Override
    public void handle(Object arg, BridgeWebViewClient.ResponseCallback callback) {
        super.handle(arg, callback);
        // A missing request, or one without a preOrder field, is answered with failure and never
        // reaches the host.
        if (requestJson == null || !requestJson.has("preOrder")) {
            sendFailure();
            return;
        }
        listener.pay(requestJson);
    }
}
