/*
 * Lazily builds and caches one HostFactory per container. getHostFactory creates it on the first
 * call through the overridable createHostFactory. Provider hands out a fresh container on each
 * provide call.
 */
package com.qx.wuji.apps.host;

import android.support.annotation.NonNull;

import com.qx.wuji.apps.AppConfig;
import com.qx.wuji.apps.host.impl.HostFactoryImpl;
import com.qx.wuji.apps.host.spi.HostFactory;
import com.qx.wuji.apps.callback.ValueProvider;

public class HostContainer {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private HostFactory hostFactory;

    @NonNull
    public HostFactory getHostFactory() {
        if (hostFactory == null) {
            // The factory is created only while the field is null, so later calls on this
            // container reuse the same instance.
            hostFactory = createHostFactory();
        }
        return hostFactory;
    }

    public HostFactory createHostFactory() {
        return new HostFactoryImpl();
    }

    public static class Provider implements ValueProvider {
        @Override
        public Object provide() {
            return createHostContainer();
        }

        public HostContainer createHostContainer() {
            return new HostContainer();
        }
    }
}
