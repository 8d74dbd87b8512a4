/*
 * Singleton that answers device and host queries for the wallet. Device fields go to a host-set
 * DeviceInfoProvider and host behaviour goes to a HostInterface. Until a provider is set, device
 * queries use a built-in provider whose identifier methods return generated IDs kept in the global
 * store, and the same stored IDs fill in whenever the host returns an empty value. Host queries go
 * to a no-op HostInterface until setExtraProvider replaces it. Both setters ignore null, so a
 * provider, once set, cannot be cleared.
 */
package com.velvilor.wallet.bizbase.other;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bizbase.store.StoreFactory;

import java.util.UUID;

/**
 * 设备信息类
 */
public class DeviceInfo2 implements WalletCallbacks.DeviceInfoProvider, WalletCallbacks.HostInterface {
    /**
     * Null until setProvider is called; each device getter uses defaultProvider while it is null.
     */
    private WalletCallbacks.DeviceInfoProvider provider;
    /**
     * Never null: the constructor installs a no-op implementation and setExtraProvider refuses
     * null, so the host-call methods need no null checks.
     */
    private WalletCallbacks.HostInterface extraProvider;
    private static String DHID_KEY = "DEVICE_INFO_DHID";
    private static String IMEI_KEY = "DEVICE_INFO_IMEI";
    private static String ANDROID_ID_KEY = "DEVICE_INFO_ANDROID_ID";
    private static String IMSI_KEY = "DEVICE_INFO_IMSI";
    private static String ONE_ID_KEY = "DEVICE_INFO_ONEID";
    private static String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    /**
     * Created during class initialisation, so getInstance needs no locking.
     */
    private static DeviceInfo2 INSTANCE = new DeviceInfo2();
    /**
     * Fallback used while no host provider is set. Version and channel methods return null, the
     * MAC method returns DEFAULT_MAC_ADDRESS, and every other method returns a stored or newly
     * generated ID under its own store key and prefix; for example, getDeviceId gives "androidId-"
     * followed by a UUID.
     */
    private WalletCallbacks.DeviceInfoProvider defaultProvider = new WalletCallbacks.DeviceInfoProvider() {
        @Override
        public String getAppVersion() {
            return null;
        }

        @Override
        public String getOsVersion() {
            return null;
        }

        @Override
        public String getChannelId() {
            return null;
        }

        @Override
        public String getSimSerial() {
            return getOrCreateId(IMEI_KEY, "imei");
        }

        @Override
        public String getDeviceModel() {
            return getOrCreateId(IMSI_KEY, "imsi");

        }

        @Override
        public String getScreenSize() {
            return getOrCreateId(DHID_KEY, "dhid");
        }

        @Override
        public String getDeviceId() {
            return getOrCreateId(ANDROID_ID_KEY, "androidId");
        }

        @Override
        public String getMacAddress() {
            return DEFAULT_MAC_ADDRESS;
        }

        @Override
        public String getNetworkType() {
            return getOrCreateId(ONE_ID_KEY, "oneId");
        }
    };

    public static DeviceInfo2 getInstance() {
        return INSTANCE;
    }

    private DeviceInfo2() {
        extraProvider = new WalletCallbacks.HostInterface() {
            @Override
            public String getSessionId() {
                return null;
            }

            @Override
            public void dispatchMessage(Message message) {

            }

            @Override
            public boolean hasFeature(String feature) {
                return false;
            }

            @Override
            public boolean isDebugMode() {
                return false;
            }

            @Override
            public boolean handleDeepLink(Context context, String deepLink) {
                return false;
            }

            @Override
            public boolean isSandbox() {
                return false;
            }

            @Override
            public Object getExtra(String key) {
                return null;
            }
        };
    }

    public void setProvider(WalletCallbacks.DeviceInfoProvider provider) {
        if (provider != null) {
            this.provider = provider;
        }
    }

    public void setExtraProvider(WalletCallbacks.HostInterface extraProvider) {
        if (extraProvider != null) {
            this.extraProvider = extraProvider;
        }
    }

    @Override
    public String getAppVersion() {
        // The field's declared type already guarantees the interface, so this instanceof test is
        // false exactly when provider is null; it acts as a null check.
        if (provider instanceof WalletCallbacks.DeviceInfoProvider) {
            return provider.getAppVersion();
        } else {
            return defaultProvider.getAppVersion();
        }
    }

    @Override
    public String getOsVersion() {
        if (provider instanceof WalletCallbacks.DeviceInfoProvider) {
            return provider.getOsVersion();
        } else {
            return defaultProvider.getOsVersion();
        }
    }

    @Override
    public String getChannelId() {
        if (provider instanceof WalletCallbacks.DeviceInfoProvider) {
            return provider.getChannelId();
        } else {
            return defaultProvider.getChannelId();
        }
    }

    @Override
    public String getSimSerial() {
        String value;
        if (provider instanceof WalletCallbacks.DeviceInfoProvider) {
            value = provider.getSimSerial();
        } else {
            value = defaultProvider.getSimSerial();
        }

        // An empty or null value from either provider falls back to the stored "imei" ID, so this
        // method does not return null or empty.
        return TextUtils.isEmpty(value) ? getOrCreateId(IMEI_KEY, "imei") : value;
    }

    @Override
    public String getDeviceModel() {
        String value;
        if (provider instanceof WalletCallbacks.DeviceInfoProvider) {
            value = provider.getDeviceModel();
        } else {
            value = defaultProvider.getDeviceModel();
        }

        // Same empty-value fallback as getSimSerial, using the IMSI_KEY store key and the "imsi"
        // prefix.
        return TextUtils.isEmpty(value) ? getOrCreateId(IMSI_KEY, "imsi") : value;
    }

    @Override
    public String getScreenSize() {
        String value;
        if (provider instanceof WalletCallbacks.DeviceInfoProvider) {
            value = provider.getScreenSize();
        } else {
            value = defaultProvider.getScreenSize();
        }

        // Same fallback, using the DHID_KEY store key and the "dhid" prefix.
        return TextUtils.isEmpty(value) ? getOrCreateId(DHID_KEY, "dhid") : value;
    }

    @Override
    public String getDeviceId() {
        String value;
        if (provider instanceof WalletCallbacks.DeviceInfoProvider) {
            value = provider.getDeviceId();
        } else {
            value = defaultProvider.getDeviceId();
        }

        // Same fallback, using the ANDROID_ID_KEY store key and the "androidId" prefix.
        return TextUtils.isEmpty(value) ? getOrCreateId(ANDROID_ID_KEY, "androidId") : value;
    }

    @Override
    public String getMacAddress() {
        String value;
        if (provider instanceof WalletCallbacks.DeviceInfoProvider) {
            value = provider.getMacAddress();
        } else {
            value = defaultProvider.getMacAddress();
        }

        // The MAC fallback is the fixed DEFAULT_MAC_ADDRESS constant rather than a generated ID.
        return TextUtils.isEmpty(value) ? DEFAULT_MAC_ADDRESS : value;
    }

    @Override
    public String getNetworkType() {
        String value;
        if (provider instanceof WalletCallbacks.DeviceInfoProvider) {
            value = provider.getNetworkType();
        } else {
            value = defaultProvider.getNetworkType();
        }

        // Same fallback, using the ONE_ID_KEY store key and the "oneId" prefix.
        return TextUtils.isEmpty(value) ? getOrCreateId(ONE_ID_KEY, "oneId") : value;
    }

    @Override
    public String getSessionId() {
        return extraProvider.getSessionId();
    }

    @Override
    public void dispatchMessage(Message message) {
        extraProvider.dispatchMessage(message);
    }

    @Override
    public boolean hasFeature(String feature) {
        // hasFeature is called twice, once for the log line and once for the result, so the host
        // implementation receives two calls per query.
        Logger2.debug("mmminfo", "太极key为" + feature + "值为" + extraProvider.hasFeature(feature));
        return extraProvider.hasFeature(feature);
    }

    @Override
    public boolean isDebugMode() {
        return extraProvider.isDebugMode();
    }

    @Override
    public boolean handleDeepLink(Context context, String deepLink) {
        return extraProvider.handleDeepLink(context, deepLink);
    }

    @Override
    public boolean isSandbox() {
        return extraProvider.isSandbox();
    }

    @Override
    public Object getExtra(String key) {
        return extraProvider.getExtra(key);
    }

    /**
     * The host app's name, channel and this SDK's version, as tracking reports them.
     */
    public String getAppName() {
        // Reads the label from the Application registered with AppContext, which must be set
        // before this is called.
        Application app = AppContext.getInstance().getApplication();
        return app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
    }

    public String getChannel() {
        // Returns the value stored through AppInfo.setChannel, not the provider's getChannelId.
        return AppInfo.getChannel();
    }

    public String getSdkVersion() {
        return "5.0.3";
    }

    /**
     * 读取已保存的标识，没有时生成 "前缀-UUID" 并保存
     */
    private static String getOrCreateId(String key, String prefix) {
        // The first call for a key creates "prefix-UUID" and stores it, and later calls return
        // that stored value. This keeps each ID stable for as long as the global store keeps it.
        String val = StoreFactory.globalStore().get(key);
        if (TextUtils.isEmpty(val)) {
            val = String.format("%s-%s", prefix, UUID.randomUUID().toString());
            StoreFactory.globalStore().set(key, val);
        }

        return val;
    }
}
