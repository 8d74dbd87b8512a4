package com.qx.wuji.ad.entity;

import org.json.JSONObject;

/**
 * One loaded ad as the ad views read it, from the JSON its subclass builds (keys id, expiration, type, desc, curl,
 * act, tit, vurl, w_picurl, duration, icon, appname, pk). The creation time starts its expiry.
 */
public class AdElementInfo {
    private final JSONObject json;
    private final long createTime = System.currentTimeMillis();

    public AdElementInfo(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public String getAdId() {
        return json.optString("id");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("tit");
    }

    public String getDescription() {
        return json.optString("desc");
    }

    public String getClickUrl() {
        return json.optString("curl");
    }

    public int getActionType() {
        return json.optInt("act");
    }

    public String getVideoUrl() {
        return json.optString("vurl");
    }

    public String getIconUrl() {
        return json.optString("icon");
    }

    public String getAppName() {
        return json.optString("appname");
    }

    public String getPackageName() {
        return json.optString("pk");
    }

    /** Seconds the ad stays fresh. */
    public int getExpired() {
        return json.optInt("expiration");
    }

    public long getCreateTime() {
        return createTime;
    }
}
