package com.qx.wuji.impl.privateinfo;

import com.qx.wuji.account.AccountInfo;
import com.qx.wuji.account.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host's private info for a mini-app that the user let have it: the signed-in account's uid,
 * name and avatar, or "" when no one is signed in.
 */
public class PrivateInfoImpl {
    public String getPrivateInfo() {
        AccountInfo account = AccountManager.getInstance().getAccountInfo();
        if (account == null || !account.isValid()) {
            return "";
        }
        try {
            return new JSONObject().put("uid", account.uid).put("name", account.name)
                    .put("avatarUrl", account.avatarUrl).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
