/*
 * Holds process-wide tracking settings in static fields: click rules grouped by page id, and
 * per-level upload settings split by network type. loadRules and loadLevelConfig replace these
 * from JSON strings. findRule serves click rule lookups, and getUploadLimit turns the level
 * settings into a batch size or a wait in milliseconds. Until loadLevelConfig succeeds once,
 * getUploadLimit returns 0.
 */
package com.velvilor.a.track;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.NetworkUtil;
import com.velvilor.a.rule.EventRule;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackConfig {
    /**
     * Maps a page id to its rules in load order; findRule returns the first match, so order
     * decides between overlapping rules.
     */
    private static HashMap<String, ArrayList<EventRule>> rulesByPageId = new HashMap<>();
    // 获取Json层级配置
    private static JSONObject levelConfig;
    // 默认上传配置JSON串
    private static String defaultConfig = "{" +
            "\"level1\":{" +
            "\"nG\":{\"numberPer\":" + "10" + ",\"interval\":" + "5" + "}," +
            "\"wifi\":{\"numberPer\":" + "100" + ",\"interval\":" + "0" + "}}," +
            "\"level2\":{" +
            "\"nG\":{\"numberPer\":" + "50" + ",\"interval\":" + "60" + "}," +
            "\"wifi\":{\"numberPer\":" + "100" + ",\"interval\":" + "0" + "}}," +
            "\"level3\":{" +
            "\"wifi\":{\"numberPer\":" + "100" + ",\"interval\":" + "60" + "}," +
            "\"nG\":{\"numberPer\":" + "0" + ",\"interval\":" + "0" + "}}," +
            "\"level4\":{" +
            "\"wifi\":{\"numberPer\":" + "100" + ",\"interval\":" + "60" + "}," +
            "\"nG\":{\"numberPer\":" + "0" + ",\"interval\":" + "0" + "}}" +
            "}";

    /**
     * The array is parsed before the map is cleared, so malformed JSON keeps the previous rules;
     * once parsing succeeds, the old rules are discarded.
     */
    public static void loadRules(@NonNull String rules) {
        try {
            // 实例化的字符串转化为Json数组
            JSONArray json = new JSONArray(rules);
            // 事件规则注册
            rulesByPageId.clear();
            for (int i = 0, L = json.length(); i < L; ++i) {
                // 获取对应配置
                JSONObject ruleJson = (JSONObject) json.get(i);
                String pageId = ruleJson.optString("pageId");
                // Entries without a pageId are skipped. A missing uploadLevel becomes -1, and
                // missing ids become empty strings, which never match.
                if (!TextUtils.isEmpty(pageId)) {
                    String eventId = ruleJson.optString("eventId");
                    String widgetId = ruleJson.optString("widgetId");
                    int uploadLevel = ruleJson.optInt("uploadLevel", -1);

                    ArrayList<EventRule> rules1 = rulesByPageId.get(pageId);
                    if (rules1 == null) {
                        rules1 = new ArrayList<>();
                        rulesByPageId.put(pageId, rules1);
                    }

                    EventRule rule = new EventRule(pageId, eventId, widgetId, uploadLevel);
                    rules1.add(rule);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 加载级别配置
    public static void loadLevelConfig(@NonNull String levelConfigIn) {
        // An empty input falls back to defaultConfig, whose levels each hold nG and wifi entries
        // with numberPer and interval. Unparseable input leaves the previously loaded config
        // unchanged.
        if (TextUtils.isEmpty(levelConfigIn)) {
            levelConfigIn = defaultConfig;
        }
        try {
            levelConfig = new JSONObject(levelConfigIn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public static EventRule findRule(String pageId, String eventId, String widgetId) {
        // 按页面ID取出事件记录规则列表
        ArrayList<EventRule> rules = rulesByPageId.get(pageId);
        // A page with no rules, or with none matching, gives null.
        if (rules != null) {
            for (EventRule rule : rules) {
                if (rule.matches(pageId, eventId, widgetId)) {
                    return rule;
                }
            }
        }
        return null;
    }

    // 获取 上传限制（表的层级，累计条数，0取上传条数否则取间隔时长）
    public static int getUploadLimit(int lastTable, int count, int property) {
        int numberOrInterval = 0;
        try {
            if (levelConfig == null) {
                Logger2.debug("TRACK", "获取配置--读取配置为null");
            } else {
                // A missing "levelN" entry throws a JSONException here, caught below, so the
                // result stays 0; for example, lastTable 5 returns 0.
                JSONObject config = levelConfig.getJSONObject("level" + lastTable);
                String netType = "nG";
                // Any network type other than "WIFI" uses the nG settings.
                if ("WIFI".equals(NetworkUtil.getNetworkType())) {
                    netType = "wifi";
                }
                if (property == 0) {
                    int perAmount = config.getJSONObject(netType).optInt("numberPer");
                    // Level 2 on nG ignores numberPer and uploads only once 50 events have
                    // accumulated: count 30 gives 0, and count 70 gives 50.
                    if (lastTable == 2 && "nG".equals(netType)) {
                        if (count >= 50) {
                            Logger2.debug("TRACK", "获取配置--table" + lastTable + "累计阀值需上送条数 = 50");
                            numberOrInterval=50;
                        } else {
                            Logger2.debug("TRACK", "获取配置--table" + lastTable + "需上送条数 = 0");
                        }
                    } else {
                        Logger2.debug("TRACK", "获取配置--table" + lastTable + "最多上送条数=" + perAmount);
                        numberOrInterval=perAmount;
                    }
                } else {
                    // The interval is converted to milliseconds; for example, level 1 on nG under
                    // defaultConfig gives 5 * 1000 = 5000.
                    int interval = config.getJSONObject(netType).optInt("interval");
                    Logger2.debug("TRACK", "7.---->读取配置--间隔时长： \uD83D\uDD1A" + interval * 1000);
                    numberOrInterval=interval * 1000;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return numberOrInterval;
    }


}
