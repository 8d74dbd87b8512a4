/*
 * Turns each launch stage into a named event and forwards it through AppPathManager. The event's
 * JSON holds the app id and launch source plus at most one extra key. Every public method funnels
 * into report.
 */
package com.qx.wuji.games.stats;

import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.apps.runtime.AppPathManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launch events of a mini-game (start, errors, downloads), reported to the host's statistics.
 */
public class GameStatistics {
    /**
     * Created eagerly. The class keeps no fields, so sharing the one instance needs no locking.
     */
    private static final GameStatistics INSTANCE = new GameStatistics();

    public static GameStatistics getInstance() {
        return INSTANCE;
    }

    public void onGameStarted(AppInfo appInfo) {
        report("minigame_start", appInfo, null, null);
    }

    public void reportError(AppInfo appInfo, String code) {
        report("minigame_error", appInfo, "code", code);
    }

    public void onCoreDownloadStart(AppInfo appInfo) {
        report("minigame_core_download_start", appInfo, null, null);
    }

    public void onCoreDownloadSuccess(AppInfo appInfo, long time) {
        report("minigame_core_download_success", appInfo, "time", String.valueOf(time));
    }

    public void onCoreDownloadFail(AppInfo appInfo, String message) {
        report("minigame_core_download_fail", appInfo, "msg", message);
    }

    public void onGamePackageDownloadStart(AppInfo appInfo) {
        report("minigame_cpk_download_start", appInfo, null, null);
    }

    public void onGamePackageDownloadSuccess(AppInfo appInfo) {
        report("minigame_cpk_download_success", appInfo, null, null);
    }

    public void onGamePackageDownloadFail(AppInfo appInfo, String message) {
        report("minigame_cpk_download_fail", appInfo, "msg", message);
    }

    /**
     * For example, onCoreDownloadSuccess(info, 1200) sends minigame_core_download_success with
     * appid, from and "time":"1200". A null appInfo drops both app fields, and a null key adds
     * nothing.
     */
    private void report(String event, AppInfo appInfo, String key, String value) {
        try {
            JSONObject data = new JSONObject();
            if (appInfo != null) {
                data.put("appid", appInfo.getAppId());
                data.put("from", appInfo.getLaunchFrom());
            }
            if (key != null) {
                // A null value leaves the key out, since JSONObject.put with null removes the
                // mapping.
                data.put(key, value);
            }
            AppPathManager.get().onEvent(event, data.toString());
        } catch (JSONException ignored) {
        }
    }
}
