/*
 * Static entry point that forwards setup to the shared TrackManager singleton and rule loading to
 * TrackConfig. init marks the manager initialized, stores the application context and keeps the
 * SdkConfig; setUserId and setDeviceInfo pass their values to the same singleton.
 * reportInitialEvents depends on init having run first and does nothing before that.
 * DeviceInfoProvider is the callback interface a host app implements to supply device, user and
 * app fields.
 */
package com.velvilor.tracker.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.a.track.TrackConfig;
import com.velvilor.track.upload.EventStore;
import com.velvilor.tracker.upload.TrackManager;

/**
 * 统一管理类
 */

public final class TrackFacade {

    /**
     * 设备信息提供实现
     */
    public interface DeviceInfoProvider {
        /**
         * 网络类型
         */
        String getNetworkType();

        /**
         * 该手机MAC标识
         */
        String getMacAddress();

        /**
         * 用户名称
         */
        String getMemberId();

        /**
         * 用户ID
         */
        String getUhid();

        /**
         * 会话编号
         */
        String getSessionId();

        /**
         * 设备型号
         */
        String getDeviceModel();

        /**
         * 操作系统版本
         */
        String getOsVersion();

        /**
         * 应用版本
         */
        String getAppVersion();

        /**
         * 应用名称
         */
        String getAppName();

        /**
         * 渠道
         */
        String getChannel();

        /**
         * 数据埋点版本
         */
        String getSdkVersion();
    }

    /**
     * 全局初始化
     */
    public static void init(@NonNull Context context,
                            @NonNull SdkConfig sdkConfig) {
        TrackManager.getInstance().setInitialized(true);
        // Stores the application context rather than the context passed in, so the long-lived
        // singleton does not hold on to an Activity handed to init.
        TrackManager.getInstance().setContext(context.getApplicationContext());
        TrackManager.getInstance().setConfig(sdkConfig);
    }


    /**
     * 设置user id
     */
    public static void setUserId(String uid) {
        TrackManager.getInstance().setUserId(uid);
    }

    /**
     * 设备信息
     */
    public static void setDeviceInfo(@NonNull DeviceInfoProvider deviceInfoProvider) {
        TrackManager.getInstance().setDeviceInfoProvider(deviceInfoProvider);
    }

    public static void logInfo(String url) {
        // Null or empty URLs are skipped here, while logWarn below passes its URL on without this
        // check.
        if (!TextUtils.isEmpty(url)) {
            TrackConfig.loadRules(url);
        }
    }


    public static void logWarn(String url) {
        TrackConfig.loadLevelConfig(url);
    }

    /**
     * 上传初始化的事件
     */
    public static void reportInitialEvents() {
        // The flag checked here is set only by init, so calling this before init uploads nothing
        // and raises no error.
        if (TrackManager.getInstance().isInitialized()) {
            // Uploads run for groups 1, 2, 3 and 4 in that order, each through the EventStore
            // instance looked up from the stored application context.
            EventStore.getInstance(TrackManager.getInstance().getApplicationContext()).uploadEvents(1);
            EventStore.getInstance(TrackManager.getInstance().getApplicationContext()).uploadEvents(2);
            EventStore.getInstance(TrackManager.getInstance().getApplicationContext()).uploadEvents(3);
            EventStore.getInstance(TrackManager.getInstance().getApplicationContext()).uploadEvents(4);
        }
    }
}
