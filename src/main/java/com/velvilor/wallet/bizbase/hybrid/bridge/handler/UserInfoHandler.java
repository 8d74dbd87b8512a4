/*
 * Bridge action for the page's user-info request: BridgeAction.handle processes the argument and
 * callback first, then the host's onUserInfo is called.
 */
package com.velvilor.wallet.bizbase.hybrid.bridge.handler;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.browser.bridge.action.BridgeAction;
import com.velvilor.wallet.bizbase.hybrid.bridge.BridgeListener;

public class UserInfoHandler extends BridgeAction {

    /**
     * Same object as host, kept with the BridgeListener type.
     */
    private BridgeListener listener;

    public UserInfoHandler(BridgeListener host) {
        super(host);
        this.listener = host;
    }

    @Override
    public void handle(Object arg, BridgeWebViewClient.ResponseCallback callback) {
        super.handle(arg, callback);
        listener.onUserInfo();
    }
}
