package com.qx.wuji.apps.runtime;

import android.Manifest;
import android.content.Context;

import com.elbebex.core.WkApplication;
import com.qx.wuji.ApplicationHolder;
import com.qx.wuji.ad.gameads.provider.BannerAdProvider;
import com.qx.wuji.ad.gameads.provider.RewardAdProvider;
import com.qx.wuji.apps.host.spi.EventListener2;
import com.qx.wuji.apps.host.spi.JsonProvider;
import com.qx.wuji.apps.host.spi.KeyValueStore;
import com.qx.wuji.apps.provider.share.ShareHandler;
import com.qx.wuji.apps.runtime.interfaces.ImageService;
import com.qx.wuji.apps.runtime.interfaces.PayService;
import com.qx.wuji.games.action.ad.BannerAd;
import com.qx.wuji.games.action.ad.RewardedVideoAd;
import com.qx.wuji.games.action.cloudstorage.CloudStorageService;
import com.qx.wuji.games.listener.CallbackHandler;
import com.qx.wuji.games.listener.ResultCallback;
import com.qx.wuji.hoststub.HostServices;
import com.qx.wuji.impl.cloudstorage.CloudStorageHolder;
import com.qx.wuji.impl.media.image.ImagePickerHolder;
import com.qx.wuji.impl.pay.PayHolder;
import com.qx.wuji.impl.privateinfo.PrivateInfoImpl;
import com.qx.wuji.impl.share.ShareHolder;
import com.qx.wuji.impl.userinfo.UserInfoHolder;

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

    public static HostServices getEventReporter() {
        return HOST;
    }

    public static HostServices getHostInfo() {
        return HOST;
    }

    public static String getCameraPermission() {
        return Manifest.permission.CAMERA;
    }

    public static Context getContext() {
        return ApplicationHolder.getContext();
    }

    public static Context getAppContext() {
        return ApplicationHolder.getContext();
    }

    // Game ads: the ad server's request names the host's ids and the running app.
    public String getAppId() {
        return ActivityTracker.getCurrentAppId();
    }

    /** The host names no project; the ad request then says "wifikeycore". */
    public String getProjectId() {
        return null;
    }

    public String getChannelId() {
        return WkApplication.getServer().getChannelID();
    }

    public String getDhid() {
        return WkApplication.getServer().getDHID();
    }

    public String getUhid() {
        return WkApplication.getServer().getUHID();
    }

    // Game pay: the order names the host's user and device.
    public static AppPathManager getAccountProvider() {
        return INSTANCE;
    }

    public String getImei() {
        return WkApplication.getServer().getIMEI();
    }

    /** Where the runtime keeps its paths (getCoreInstallDir). */
    public static AppPathManager getPathProvider() {
        return INSTANCE;
    }

    /** The game engine cores' directory, files/core. */
    public String getCoreInstallDir(Context context) {
        return new File(context.getFilesDir(), "core").getAbsolutePath();
    }

    // Mini-app host services: the host's implementations in com.qx.wuji.impl, under the names the games call.

    public static ImageService getImageManager() {
        return ImagePickerHolder.getInstance();
    }

    public static ShareHandler getShareManager() {
        return new ShareHandler(ShareHolder.getInstance());
    }

    public static ShareHandler getShareHandler() {
        return getShareManager();
    }

    public static CloudStorageService getCloudStorageService() {
        return CloudStorageHolder.getInstance();
    }

    public static BannerAd getBannerAd() {
        return BannerAdProvider.getInstance();
    }

    public static RewardedVideoAd getRewardedVideoAd() {
        return RewardAdProvider.getInstance();
    }

    public static PayService getPayConfig() {
        return PayHolder.getInstance();
    }

    public static UserInfoProvider getUserInfoProvider() {
        return new UserInfoProvider(UserInfoHolder.getInstance());
    }

    public static PrivateInfoImpl getPrivateInfoProvider() {
        return new PrivateInfoImpl();
    }

    /** The user info service as the games call it. */
    public static class UserInfoProvider {
        private final CallbackHandler handler;

        UserInfoProvider(CallbackHandler handler) {
            this.handler = handler;
        }

        public void getUserInfo(String appKey, ResultCallback callback) {
            handler.handle(appKey, callback);
        }
    }
}
