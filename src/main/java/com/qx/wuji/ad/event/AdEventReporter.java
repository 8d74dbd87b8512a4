package com.qx.wuji.ad.event;

import com.qx.wuji.apps.runtime.AppPathManager;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports an ad's ready (16) and error (17) events with their code to the host's event log. */
public class AdEventReporter {
    private static final AdEventReporter INSTANCE = new AdEventReporter();

    public static AdEventReporter getInstance() {
        return INSTANCE;
    }

    public void report(int type, String code) {
        try {
            AppPathManager.getInstance().onEvent("minipro_jlad_event", new JSONObject().put("type", type).put("code", code).toString());
        } catch (JSONException ignored) {
        }
    }
}
