/*
 * Parses a game's JSON configuration into a WujiGameConfig holding the common app settings,
 * orientation, status bar, workers, open data context, subpackage entries and a per-subpackage map
 * of "_sub_wuji" strings. parseConfig builds the subpackage list first, because the sub config is
 * keyed by the roots of those entries. Missing subpackage data gives empty but non-null lists and
 * maps. JSON that cannot be parsed makes the whole parse return null.
 */
package com.qx.wuji.games.runtime;

import android.text.TextUtils;
import android.util.Log;

import com.qx.wuji.apps.AppConfig;
import com.qx.wuji.apps.config.data.WujiAppConfigData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WujiGameConfig {

    protected static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Keeps the input text exactly as passed, while the other fields hold the interpreted values.
     */
    public String rawJson;
    public WujiAppConfigData.CommonConfig appConfig;
    /**
     * 0 means portrait and 1 means landscape, as set by parseConfig.
     */
    public int orientation;
    public boolean showStatusBar;
    public String workers;
    public SubpackageConfig subpackageConfig;
    public String openDataContext;
    public SubWujiConfig subWujiConfig;

    /**
     * 解析游戏配置 JSON，内容为空或解析失败时返回 null
     */
    public static WujiGameConfig parseConfig(String configContent) {
        if (!TextUtils.isEmpty(configContent)) {
            WujiGameConfig result = new WujiGameConfig();
            result.rawJson = configContent;
            try {
                JSONObject jsonObj = new JSONObject(configContent);
                result.appConfig = WujiAppConfigData.CommonConfig.fromJson(jsonObj);
                // Only the exact value "landscape" gives 1. A missing key or any other text, such
                // as "landscapeLeft", leaves the value at 0.
                String orientation = jsonObj.optString("deviceOrientation", "portrait");
                result.orientation = 0;
                if (TextUtils.equals(orientation, "landscape")) {
                    result.orientation = 1;
                }
                result.showStatusBar = jsonObj.optBoolean("showStatusBar", false);
                // optString returns an empty string, not null, when the key is absent. The same
                // holds for openDataContext below.
                result.workers = jsonObj.optString("workers");
                result.subpackageConfig = SubpackageConfig.parseSubpackages(jsonObj);
                // Must run after subpackageConfig is set, since the sub config is built from its
                // entries.
                result.subWujiConfig = SubWujiConfig.buildSubConfig(jsonObj, result.subpackageConfig);
                result.openDataContext = jsonObj.optString("openDataContext");
            } catch (JSONException e) {
                if (DEBUG) {
                    Log.e("WujiGameConfigData", "buildConfigData json error: " + Log.getStackTraceString(e));
                }
                return null;
            }
            return result;
        }
        return null;
    }

    public static class SubpackageConfig {
        /**
         * subpackage entry data
         */
        public List<SubpackageEntry> subpackages;
        /**
         * Both builders create this map empty, and the code here does not fill it.
         */
        public HashMap<String, Boolean> loadedFlags;


        /**
         * Returns a config with empty collections when there is no "subpackages" array or the
         * array is empty. Array items that are not objects are skipped. An object with a missing
         * root or name still adds an entry, but all of that entry's fields are null.
         */
        private static SubpackageConfig parseSubpackages(JSONObject jsonObj) {
            if (jsonObj == null) return createEmptySubpackages();

            JSONArray subpackagesArray = jsonObj.optJSONArray("subpackages");
            if (subpackagesArray == null || subpackagesArray.length() <= 0) {
                return createEmptySubpackages();
            }

            SubpackageConfig subpackageConfig = new SubpackageConfig();
            subpackageConfig.subpackages = new ArrayList<>();
            subpackageConfig.loadedFlags = new HashMap<>();
            for (int i = 0; i < subpackagesArray.length(); i++) {
                JSONObject subpackageObj = subpackagesArray.optJSONObject(i);
                if (subpackageObj == null) continue;
                SubpackageEntry subpackage = SubpackageEntry.parseSubpackage(subpackageObj);
                subpackageConfig.subpackages.add(subpackage);
            }
            return subpackageConfig;
        }

        private static SubpackageConfig createEmptySubpackages() {
            SubpackageConfig subpackageConfig = new SubpackageConfig();
            subpackageConfig.subpackages = new ArrayList<>();
            subpackageConfig.loadedFlags = new HashMap<>();
            return subpackageConfig;
        }
    }

    public static class SubpackageEntry {
        public String root;
        public String name;
        public String path;
        public String entryFile;


        private static SubpackageEntry parseSubpackage(JSONObject subpackage) {
            if (subpackage == null) return createEmptySubpackage();

            SubpackageEntry result = new SubpackageEntry();
            result.root = subpackage.optString("root");
            result.name = subpackage.optString("name");
            // Root and name are both required. Without either one, the entry returned has all four
            // fields null, and the list keeps it as it is.
            if (TextUtils.isEmpty(result.root) || TextUtils.isEmpty(result.name)) {
                return createEmptySubpackage();
            }
            // dir/entry.js -> path dir/, entryFile entry.js; otherwise entryFile index.js
            if (result.root.endsWith(".js")) {
                // split treats the separator as a regular expression, and on Android it is "/".
                // Examples: a bare "main.js" gives path "" and entryFile "main.js". "/a/b.js"
                // splits to ["", "a", "b.js"], giving path "/a/".
                String[] paths = result.root.split(File.separator);
                if (paths.length < 1) return createEmptySubpackage();
                result.entryFile = paths[paths.length - 1];
                result.path = "";
                for (int i = 0; i < paths.length - 1; i++) {
                    result.path = result.path + paths[i] + File.separator;
                }
            } else {
                result.path = result.root;
                // The separator is added only when it is absent, so "stage2" and "stage2/" both
                // give path "stage2/".
                if (!result.path.endsWith(File.separator)) {
                    result.path = result.path + File.separator;
                }
                result.entryFile = "index.js";
            }
            return result;
        }

        private static SubpackageEntry createEmptySubpackage() {
            return new SubpackageEntry();
        }
    }

    public static class SubWujiConfig {
        public HashMap<String, String> subConfigs;

        /**
         * Returns an empty map when there are no subpackages or no "_sub_wuji" object. Otherwise,
         * each entry with a non-empty root maps that root to the string stored under the same key
         * in "_sub_wuji", or to "" if the key is missing. Entries left empty by parseSubpackage
         * have a null root and are skipped.
         */
        private static SubWujiConfig buildSubConfig(JSONObject jsonObj, SubpackageConfig subpackageConfig) {
            if (jsonObj == null || subpackageConfig == null ||
                    subpackageConfig.subpackages == null || subpackageConfig.subpackages.size() <= 0) {
                return createEmptySubConfig();
            }

            JSONObject subwujiObj = jsonObj.optJSONObject("_sub_wuji");
            if (subwujiObj == null) return createEmptySubConfig();

            SubWujiConfig subConfig = new SubWujiConfig();
            subConfig.subConfigs = new HashMap<>();
            for (SubpackageEntry subpackage : subpackageConfig.subpackages) {
                if (subpackage != null && !TextUtils.isEmpty(subpackage.root)) {
                    subConfig.subConfigs.put(subpackage.root, subwujiObj.optString(subpackage.root));
                }
            }
            return subConfig;
        }

        private static SubWujiConfig createEmptySubConfig() {
            SubWujiConfig subConfig = new SubWujiConfig();
            subConfig.subConfigs = new HashMap<>();
            return subConfig;
        }
    }
}
