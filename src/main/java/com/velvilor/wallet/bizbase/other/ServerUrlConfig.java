/*
 * Lazily loads the wallet/server_url.json asset once and keeps the URL table for the current
 * deployment. The top-level section is "cloud" or "zenmen", chosen by EnvConfig.isOtherEnabled.
 * The second level is "product", "dev" or otherwise "pre". getUrl looks keys up in that table.
 */
package com.velvilor.wallet.bizbase.other;

import android.text.TextUtils;

import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.util.FileUtils;
import com.velvilor.wallet.bizbase.config.EnvConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerUrlConfig {
    /**
     * volatile lets the double-checked locking publish a fully initialised instance to threads
     * that skip the lock.
     */
    private static volatile ServerUrlConfig INSTANCE;

    private JSONObject urls;

    private ServerUrlConfig() {
    }

    public static ServerUrlConfig getInstance() {
        if (INSTANCE == null) {
            synchronized (ServerUrlConfig.class) {
                if (INSTANCE == null) {
                    // The instance is published after loading. If parsing fails, urls stays null
                    // and is never reloaded.
                    ServerUrlConfig config = new ServerUrlConfig();
                    try {
                        String content = FileUtils.readAsset("wallet" + File.separator + "server_url.json");
                        JSONObject object = new JSONObject(content);
                        String key;
                        if (EnvConfig.isOtherEnabled()) {
                            key = "cloud";
                        } else {
                            key = "zenmen";
                        }
                        // getJSONObject throws when the section key is missing, and the catch
                        // leaves urls null. A missing environment key also leaves urls null,
                        // without an exception.
                        JSONObject object2 = object.getJSONObject(key);
                        if (EnvConfig.isProduct()) {
                            key = "product";
                        } else if (EnvConfig.isDev()) {
                            key = "dev";
                        } else {
                            key = "pre";
                        }
                        if (object2.has(key)) {
                            config.urls = object2.getJSONObject(key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    INSTANCE = config;
                }
            }
        }
        return INSTANCE;
    }

    public String getUrl(String key) {
        // Needs a loaded table: if loading left urls null, this call throws NullPointerException.
        // A missing key yields an empty string, which the assertion reports.
        String value = urls.optString(key);
        Asserts.assertTrue("check your server url config!", !TextUtils.isEmpty(value));
        return value;
    }
}
