/*
 * Lazily loads the wallet/string.json asset once and keeps the string table for the host. The
 * section is "out" when EnvConfig.isOtherEnabled, "lx" when PackageChecker.isChatHostApp, and
 * otherwise "wifi", checked in that order. getString looks keys up in that table.
 */
package com.velvilor.wallet.bizbase.other;

import android.text.TextUtils;

import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.util.FileUtils;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.helper.PackageChecker;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringConfig {
    /**
     * volatile so the double-checked locking in getInstance publishes the instance with its table
     * already set.
     */
    private static volatile StringConfig INSTANCE;

    private JSONObject strings;

    private StringConfig() {
    }

    public static StringConfig getInstance() {
        if (INSTANCE == null) {
            synchronized(StringConfig.class) {
                if(INSTANCE == null) {
                    // The instance is published after loading. If parsing fails, strings stays
                    // null and is never reloaded.
                    StringConfig instance = new StringConfig();
                    try {
                        String content = FileUtils.readAsset("wallet" + File.separator + "string.json");
                        JSONObject object = new JSONObject(content);
                        String key;
                        if(EnvConfig.isOtherEnabled()) {
                            key = "out";
                        } else if(PackageChecker.isChatHostApp()) {
                            key = "lx";
                        } else {
                            key = "wifi";
                        }
                        // A missing section key throws JSONException, which is caught below,
                        // leaving strings null.
                        JSONObject object2 = object.getJSONObject(key);
                        instance.strings = object2;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    INSTANCE = instance;
                }
            }
        }
        return INSTANCE;
    }

    public String getString(String key) {
        // Throws NullPointerException when loading failed and strings is null; an absent key
        // yields an empty string that the assertion flags.
        String value = strings.optString(key);
        Asserts.assertTrue("check your string config!", !TextUtils.isEmpty(value));
        return value;
    }
}
