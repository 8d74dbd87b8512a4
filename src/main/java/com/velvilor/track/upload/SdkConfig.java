package com.velvilor.track.upload;

import android.content.Context;
import android.provider.Settings;

import com.velvilor.tracker.api.TrackFacade;
import com.velvilor.tracker.upload.TrackManager;

import java.util.List;

/**
 * The tracking settings as the store and the uploader read them, taken from what the host gave
 * TrackFacade (tracker.api.SdkConfig and the DeviceInfoProvider).
 */
public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    public static SdkConfig getInstance() {
        return instance;
    }

    public boolean isTrackEnabled() {
        return TrackManager.getInstance().isInitialized();
    }

    public Context getApplicationContext() {
        return TrackManager.getInstance().getApplicationContext();
    }

    public String getSessionId() {
        TrackFacade.DeviceInfoProvider provider = TrackManager.getInstance().getDeviceInfoProvider();
        return provider == null ? null : provider.getSessionId();
    }

    /** appId, appletId (the host's platform app id, given as message) and sdkVersion (given as token). */
    public AppInfo getAppInfo() {
        com.velvilor.tracker.api.SdkConfig config = TrackManager.getInstance().getConfig();
        AppInfo info = new AppInfo();
        info.appId = config.appId;
        info.appletId = config.message;
        info.sdkVersion = config.token;
        return info;
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(TrackManager.getInstance().getDeviceInfoProvider());
    }

    /** The store key (given as sign), the pinned certificates (given as pendingUrls), production when code is 0. */
    public Config getConfig() {
        com.velvilor.tracker.api.SdkConfig config = TrackManager.getInstance().getConfig();
        Config result = new Config();
        result.secretKey = config.sign;
        result.certificates = config.pendingUrls;
        result.production = config.code == 0;
        return result;
    }

    public static class AppInfo {
        public String appId;
        public String appletId;
        public String sdkVersion;
    }

    public static class Config {
        public String secretKey;
        public List<String> certificates;
        private boolean production;

        public boolean isProduction() {
            return production;
        }
    }

    /** Device values that the host's provider gives, and the Android id; the provider offers no others. */
    public static class DeviceInfo {
        private final TrackFacade.DeviceInfoProvider provider;

        DeviceInfo(TrackFacade.DeviceInfoProvider provider) {
            this.provider = provider;
        }

        public String getAppChannel() {
            return provider == null ? null : provider.getChannel();
        }

        public String getMacAddress() {
            return provider == null ? null : provider.getMacAddress();
        }

        public String getUhid() {
            return provider == null ? null : provider.getUhid();
        }

        public String getMemberId() {
            return provider == null ? null : provider.getMemberId();
        }

        public String getDhid() {
            return null;
        }

        public String getOneId() {
            return null;
        }

        public String getImei() {
            return null;
        }

        public String getImsi() {
            return null;
        }

        public String getNorthLat() {
            return null;
        }

        public String getEastLng() {
            return null;
        }

        public String getAndroidId() {
            Context context = TrackManager.getInstance().getApplicationContext();
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }
}
