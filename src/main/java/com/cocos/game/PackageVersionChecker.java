/*
 * Compares the app id and version in the local package JSON at packagePath with those requested in
 * a Bundle, on a background thread. The result reaches the PackageCheckVersionListener as
 * onSuccess on a match, and as onFailure otherwise.
 */
package com.cocos.game;

import android.os.AsyncTask;
import android.os.Bundle;

import com.cocos.game.storage.FileUtils;

import java.io.File;

import org.json.JSONObject;

class PackageVersionChecker extends AsyncTask<Bundle, String, Boolean> {
    private final CocosGameRuntime.PackageCheckVersionListener callback;
    private final String packagePath;

    PackageVersionChecker(CocosGameRuntime.PackageCheckVersionListener callback, String packagePath) {
        this.callback = callback;
        this.packagePath = packagePath;
    }

    @Override
    protected Boolean doInBackground(Bundle... args) {
        String appId, version;
        boolean result = false;
        Bundle arguments = args[0];
        File file = new File(packagePath);
        if(!file.exists()) {
            // local not exist.
        }
        JSONObject game = FileUtils.readJson(packagePath);
        if(game == null) {
            return false;
        }
        appId = game.optString("rt_game_package_app_id", "");
        version = game.optString("rt_game_package_version", "");

        String requestedAppId = arguments.getString("rt_game_package_app_id");
        String requestedVersion = arguments.getString("rt_game_package_version");
        // The version must match exactly, while the app id comparison ignores case. A missing
        // requested value never matches.
        if(version.equals(requestedVersion) && appId.equalsIgnoreCase(requestedAppId)) {
            result = true;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(result) {
            callback.onSuccess();
        } else {
            // The same message is used for a mismatch and for an unreadable package file, since
            // both give false.
            Throwable cause = new Throwable("Error: version is not the same as local version");
            callback.onFailure(cause);
        }
    }
}
