package com.qx.wuji.hoststub;

import android.util.Log;

import com.qx.wuji.ApplicationHolder;
import com.qx.wuji.apps.host.spi.EventListener2;
import com.qx.wuji.apps.host.spi.JsonProvider;
import com.qx.wuji.apps.host.spi.KeyValueStore;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Stand-in for the host app's services that the mini-app runtime is handed (AppPathManager): its
 * remote configuration, its AB tests and its statistics. The remote config named "minipro" is the
 * asset hostconfig/minipro.json; every AB test answers its default; statistics events go to the
 * log, and so do the games' own events (reportEvent).
 */
public class HostServices implements JsonProvider, KeyValueStore, EventListener2 {

    @Override
    public JSONObject fetchJson(String name) {
        try (InputStream in = ApplicationHolder.getContext().getAssets().open("hostconfig/" + name + ".json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String get(String key, String defValue) {
        return defValue;
    }

    @Override
    public void onEvent(String eventName, String data) {
        Log.i("HostStatistics", eventName + " " + data);
    }

    /** Reports an event of a game's own (its trace), as statistics do. */
    public void reportEvent(String eventId, String data) {
        onEvent(eventId, data);
    }

    public void report(String eventId, String data) {
        onEvent(eventId, data);
    }

    /** The host app's name. */
    public String getHostName() {
        return ApplicationHolder.getContext().getApplicationInfo().loadLabel(ApplicationHolder.getContext().getPackageManager()).toString();
    }
}
