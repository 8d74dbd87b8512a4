package com.qx.wuji.apps.runtime;

import com.qx.wuji.apps.host.spi.EventListener2;
import com.qx.wuji.apps.host.spi.JsonProvider;
import com.qx.wuji.apps.host.spi.KeyValueStore;
import com.qx.wuji.hoststub.HostServices;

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
}
