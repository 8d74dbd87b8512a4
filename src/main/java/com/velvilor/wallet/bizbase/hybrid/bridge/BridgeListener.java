/*
 * Host callbacks that the bridge handlers invoke for login, wallet info, user info and payment
 * requests.
 */
package com.velvilor.wallet.bizbase.hybrid.bridge;

import com.velvilor.browser.bridge.BridgeHost;

import org.json.JSONObject;

public interface BridgeListener extends BridgeHost {
    void onLogin();

    void onWalletInfo();

    void onUserInfo();

    void pay(JSONObject jsonObject);
}
