/*
 * Loads a package manifest JSON file and exposes its version. The constructor fails on an empty
 * path, a missing file, or JSON that FileUtils.readJson cannot parse.
 */
package com.cocos.game;

import android.text.TextUtils;

import com.cocos.game.storage.FileUtils;

import java.io.FileNotFoundException;
import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;

class PackageManifest {
    private JSONObject manifest;

    PackageManifest(String path) throws Exception {
        if(TextUtils.isEmpty(path)) {
            throw new InvalidParameterException("path is empty");
        } else if(!FileUtils.exists(path)) {
            throw new FileNotFoundException(path);
        }

        this.manifest = FileUtils.readJson(path);
        if(this.manifest == null) {
            throw new JSONException(path);
        }
    }

    /**
     * Unlike optString, getString throws a JSONException when "rt_game_package_version" is absent.
     */
    String getVersion() throws JSONException {
        return this.manifest.getString("rt_game_package_version");
    }
}
