/*
 * Reads the sdp_server field of the config.dat asset and maps it, ignoring case, to an environment
 * code.
 */
package com.velvilor.wallet.bizbase.other;

import android.text.TextUtils;

import com.velvilor.core.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerEnvConfig {
    /**
     * 从 config.dat 读取 sdp_server：product 为 0，dev 为 1，pre 为 2，其余为 -1
     */
    public static int getServerEnv() {
        int ret = -1;
        // A missing asset, an empty file, a missing or unknown field, or malformed JSON each leave
        // the result at -1. For example, "PRE" lowercases to "pre" and yields 2.
        boolean exists = FileUtils.assetExists("", "config.dat");
        try {
            if (exists) {
                String config = FileUtils.readAsset("config.dat");
                if (!TextUtils.isEmpty(config)) {
                    JSONObject jsonObject = new JSONObject(config);
                    String env = jsonObject.optString("sdp_server");
                    if (!TextUtils.isEmpty(env)) {
                        switch (env.toLowerCase()) {
                            case "product":
                                ret = 0;
                                break;
                            case "dev":
                                ret = 1;
                                break;
                            case "pre":
                                ret = 2;
                                break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
