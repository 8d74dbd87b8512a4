/*
 * Holds the process's single in-memory signed-in account and reports login and logout through a
 * callback carrying a type code. login and logout both replace currentAccount and then push the
 * new state to WujiConfigManager; getAccountInfo and isLogin read that same field, so they reflect
 * whichever ran last. Type codes used here are 0 for a null request, 1 for a login with the
 * account as result, and 2 for logout. Nothing is stored beyond the field, so the state ends with
 * the process.
 */
package com.qx.wuji.account;

import android.content.Context;

import com.qx.wuji.apps.util.ImageLoader;
import com.qx.wuji.impl.config.WujiConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    private AccountInfo currentAccount;

    public interface AccountCallback {
        void onResult(int type, Object result);
    }

    /**
     * The holder class is loaded on the first getInstance call, giving lazy creation of one
     * instance without explicit locking.
     */
    private static class InstanceHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AccountManager() {
    }

    public AccountInfo getAccountInfo() {
        return this.currentAccount;
    }

    /**
     * Requires both a stored account and a non-empty uid.
     */
    public boolean isLogin() {
        return this.currentAccount != null && this.currentAccount.isValid();
    }

    public void login(Context context, AccountInfo accountInfo, final AccountCallback accountCallback) {
        // The callback must be non-null; on this path no account is stored and WujiConfigManager
        // is not touched.
        if (accountInfo == null) {
            accountCallback.onResult(0, null);
            return;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("name", accountInfo.name);
            jSONObject.put("password", accountInfo.pwd);
        } catch (JSONException e) {
        }
        // The account, the type-1 callback and the login flag are all set inside the Runnable
        // handed to ImageLoader.runOnUiThread, so they apply when that Runnable runs, not
        // necessarily before login returns.
        ImageLoader.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Demo login: always signs in with a fixed test account
                AccountInfo loggedInAccount = new AccountInfo();
                loggedInAccount.uid = "abcd1345888";
                loggedInAccount.name = "hellokitty";
                loggedInAccount.avatarUrl = "https://static.example/miniapp/image/getImageInfo.png";
                AccountManager.this.currentAccount = loggedInAccount;
                if (loggedInAccount != null) {
                    accountCallback.onResult(1, loggedInAccount);
                }
                WujiConfigManager.getInstance().setLoginState(true);
            }
        });
    }

    /**
     * Clears the account at once, then calls the callback before the config flag is updated; the
     * callback must be non-null.
     */
    public void logout(Context context, AccountCallback accountCallback) {
        this.currentAccount = null;
        accountCallback.onResult(2, null);
        WujiConfigManager.getInstance().setLoginState(false);
    }
}
