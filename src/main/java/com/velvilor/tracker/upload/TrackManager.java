/*
 * Holds, in one eagerly built instance, the state given to TrackFacade. The track store's
 * SdkConfig reads it: the initialized flag gates tracking, and the config, context and device
 * provider back its settings. Each must be set before those reads.
 */
package com.velvilor.tracker.upload;

import android.content.Context;

import com.velvilor.tracker.api.SdkConfig;
import com.velvilor.tracker.api.TrackFacade;

/**
 * Holds what TrackFacade is given: the application context, the host's config and device info.
 */
public class TrackManager {
    private static final TrackManager instance = new TrackManager();
    private volatile boolean initialized;
    private Context applicationContext;
    /**
     * The store's SdkConfig reads fields of this object in getAppInfo and getConfig without a null
     * check, so setConfig must run before either is called.
     */
    private SdkConfig config;
    private String userId;
    private TrackFacade.DeviceInfoProvider deviceInfoProvider;

    public static TrackManager getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setContext(Context context) {
        this.applicationContext = context;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public void setConfig(SdkConfig config) {
        this.config = config;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * May be null; the store's SdkConfig then returns null for each provider-backed value.
     */
    public TrackFacade.DeviceInfoProvider getDeviceInfoProvider() {
        return deviceInfoProvider;
    }

    public void setDeviceInfoProvider(TrackFacade.DeviceInfoProvider deviceInfoProvider) {
        this.deviceInfoProvider = deviceInfoProvider;
    }
}
