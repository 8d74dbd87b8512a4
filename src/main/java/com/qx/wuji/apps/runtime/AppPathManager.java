package com.qx.wuji.apps.runtime;

import android.content.Context;

import com.qx.wuji.ApplicationHolder;
import com.qx.wuji.apps.host.spi.EventListener2;
import com.qx.wuji.apps.host.spi.JsonProvider;
import com.qx.wuji.apps.host.spi.KeyValueStore;
import com.qx.wuji.apps.runtime.adapter.ShareCallbacks;
import com.qx.wuji.hoststub.HostServices;

import java.io.File;

/**
 * The runtime's registry of host services; it holds only what its callers use so far.
 */
public class AppPathManager {
    private static final AppPathManager INSTANCE = new AppPathManager();

    /** What the host app hands the runtime: remote config, AB tests and statistics. */
    private static final HostServices HOST = new HostServices();

    /** The scheme that opens a mini-game in this host. */
    private final String scheme = "wujigame";

    public static AppPathManager getInstance() {
        return INSTANCE;
    }

    public static AppPathManager get() {
        return INSTANCE;
    }

    public String getScheme() {
        return scheme;
    }

    public static JsonProvider getJsonProvider() {
        return HOST;
    }

    public static KeyValueStore getAbTestProvider() {
        return HOST;
    }

    public static EventListener2 getStatisticProvider() {
        return HOST;
    }

    /** Reports a statistics event to the host. */
    public void onEvent(String eventName, String data) {
        getStatisticProvider().onEvent(eventName, data);
    }

    public static Context getAppContext() {
        return ApplicationHolder.getContext();
    }

    /** Where the runtime keeps its paths (getCoreInstallDir). */
    public static AppPathManager getPathProvider() {
        return INSTANCE;
    }

    /** The game engine cores' directory, files/core. */
    public String getCoreInstallDir(Context context) {
        return new File(context.getFilesDir(), "core").getAbsolutePath();
    }

    /** The host's share service; none is handed in yet (it joins with the host's services). */
    public static ShareCallbacks getShareManager() {
        return null;
    }
}
