/*
 * Holds process-wide static state for the wallet: the parameter object set by setWalletConfig, a
 * channel string, and a lazily resolved theme. Getters branch on the runtime subtype of the config
 * and return null when the config is not the subtype carrying that field. Setting a new config
 * clears the cached theme, so the next getTheme call resolves it again from the new config.
 */
package com.velvilor.wallet.bizbase.other;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.util.FileUtils;
import com.velvilor.core.util.JsonUtils;
import com.velvilor.wallet.api.BaseParams;
import com.velvilor.wallet.api.LoginParams;
import com.velvilor.wallet.api.OrderParams;
import com.velvilor.wallet.api.PayParams;
import com.velvilor.wallet.bizbase.bean.SPTheme;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    private static BaseParams walletConfig;
    private static String channel;
    private static SPTheme theme;

    public static void setWalletConfig(BaseParams walletConfig) {
        AppInfo.walletConfig = walletConfig;
        // Cleared so that getTheme does not keep a theme resolved from the previous config.
        theme = null;
    }

    @NonNull
    public static SPTheme getTheme() {
        // Resolution order: theme JSON in an OrderParams orderNo field, then the entry in the
        // wallet/theme.json asset, then a default SPTheme. The result is cached until
        // setWalletConfig runs again.
        if (theme == null) {
            if (walletConfig instanceof OrderParams) {
                if (!TextUtils.isEmpty(((OrderParams) walletConfig).orderNo)) {
                    // A malformed orderNo is logged and falls through to the asset lookup instead
                    // of failing.
                    try {
                        theme = JsonUtils.fromJson(((OrderParams) walletConfig).orderNo, SPTheme.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (theme == null) {
                if (FileUtils.assetExists("wallet", "theme.json")) {
                    String key;
                    // With no config the asset key is "blue"; otherwise it is the config's
                    // sessionKey.
                    if (walletConfig == null) {
                        key = "blue";
                    } else {
                        key = walletConfig.sessionKey;
                    }
                    try {
                        String json = FileUtils.readAsset("wallet" + File.separator + "theme.json");
                        JSONObject object = new JSONObject(json);
                        // Example: a sessionKey "green" that the asset lacks switches the key to
                        // "blue"; if "blue" is also absent, theme stays null and the default below
                        // applies.
                        if (!object.has(key) && theme == null) {
                            key = "blue";
                        }
                        if (object.has(key)) {
                            theme = JsonUtils.fromJson(object.getString(key), SPTheme.class);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Whatever Asserts does on failure, the next lines replace a null theme with a
                // default SPTheme, so the method returns non-null as declared.
                Asserts.assertTrue("Why the theme is null after loading from res?", theme != null);
                if (theme == null) {
                    theme = new SPTheme();
                }
            }
        }
        return theme;
    }

    public static String getBizId() {
        if (!(walletConfig instanceof LoginParams)) {
            return null;
        }
        return ((LoginParams) walletConfig).bizId;
    }

    public static String getAppId() {
        return walletConfig != null ? walletConfig.appId : null;
    }

    /**
     * For OrderParams the id is the app id with "_android" appended, so "abc" becomes
     * "abc_android" and a null appId gives "null_android". For LoginParams it is the bizType;
     * otherwise it is null.
     */
    public static String getPlatformAppId() {
        String platformAppId = null;
        if (walletConfig instanceof OrderParams) {
            platformAppId = ((OrderParams) walletConfig).appId + "_android";
        } else if (walletConfig instanceof LoginParams) {
            platformAppId = ((LoginParams) walletConfig).bizType;
        }

        return platformAppId;
    }

    public static String getPageUrl() {
        if (!(walletConfig instanceof PayParams)) {
            return null;
        }
        return ((PayParams) walletConfig).pageUrl;
    }

    public static String getPageTitle() {
        if (!(walletConfig instanceof PayParams)) {
            return null;
        }
        return ((PayParams) walletConfig).pageTitle;
    }


    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        AppInfo.channel = channel;
    }

    public static String getOrderToken() {
        if (!(walletConfig instanceof OrderParams)) {
            return null;
        }
        return ((OrderParams) walletConfig).orderToken;
    }

    /**
     * Device id of the chat host (header and page field "lxDev") and of the risk service (header "smId"). No host of
     * this program hands them in, so both are null and the fields are left out.
     */
    public static String getLxDev() {
        return null;
    }

    public static String getSmId() {
        return null;
    }

    /**
     * True only when the config is OrderParams, the one subtype whose orderNo getTheme reads as
     * theme JSON.
     */
    public static boolean isThemeWalletConfig() {
        return walletConfig instanceof OrderParams;
    }
}
