package com.velvilor.wallet.api;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Callback interfaces of the wallet SDK.
 */
public class WalletCallbacks {
    /**
     * App侧的登录相关接口实现。
     * App侧必须实现所有接口。
     */
    public interface AppAuthCallback {
        /**
         * 发送给SDK的UserId
         *
         * @return 不能为空
         */
        String getUserId();

        /**
         * 发送给SDK的UserToken
         *
         * @return 不能为空
         */
        String getUserToken();

        /**
         * App获取认证信息，然后通过
         * {@link LoginCallback#onLoginSucceed()}
         * 回调给钱包SDK。
         *
         * @param activity 供SDK启动App登录界面使用
         * @param callback 认证登录结果回调
         * @return 该认证行为是否成功执行
         */
        boolean startAppLogin(@NonNull Activity activity, LoginCallback callback);

        /**
         * 拓展接口
         *
         * @param lxtoken
         * @return
         */
        Object getExtraValue(@NonNull String lxtoken);
    }

    /**
     * App登录结果回调给钱包SDK.
     */
    public interface LoginCallback {
        /**
         * After this call the SDK reads getUserId and getUserToken again. Both must be non-empty
         * for the token exchange to start.
         */
        void onLoginSucceed();

        /**
         * errMsg is logged and passed on to the pending auth callback with code "2001".
         */
        void onLoginFail(String errMsg);
    }

    /**
     * Registered through WalletApi.registerDeviceInfoProvider and held by DeviceInfo2.
     */
    public interface DeviceInfoProvider {
        /**
         * App版本号
         */
        String getAppVersion();

        /**
         * 操作系统版本
         */
        String getOsVersion();

        /**
         * 设备型号
         */
        String getDeviceModel();

        /**
         * 屏幕大小
         */
        String getScreenSize();

        /**
         * 网络类型
         */
        String getNetworkType();

        /**
         * 获取设备ID
         */
        String getDeviceId();

        /**
         * 获取App渠道号
         */
        String getChannelId();

        /**
         * 获取MAC地址
         */
        String getMacAddress();

        /**
         * 获取SIM串码
         */
        String getSimSerial();
    }

    /**
     * Registered through WalletApi.registerHostInterface and held by DeviceInfo2, like
     * DeviceInfoProvider.
     */
    public interface HostInterface {
        /**
         * 获取拓展字段
         *
         * @param label 标识
         * @return content
         */
        Object getExtra(String label);

        /**
         * 是否处于debug模式
         *
         * @return bool，是则返回true，否则返回false
         */
        boolean isDebugMode();

        /**
         * 是否处于沙盒模式
         *
         * @return bool，是则返回true，否则返回false
         */
        boolean isSandbox();

        String getSessionId();

        boolean hasFeature(String label);

        boolean handleDeepLink(Context context, String uri);

        void dispatchMessage(Message message);
    }

    /**
     * 结果回调接口。
     */
    public interface ResultCallback {
        /**
         * @param errCode 状态码
         * @param text    描述
         * @param results 结果参数集合
         */
        void onResult(int errCode, String text, Map<String, Object> results);
    }

    /**
     * 埋点接口
     */
    public interface EventListener2 {
        /**
         * 埋点事件回调.
         *
         * @param eventId  事件id
         * @param paramMap 参数
         */
        void onEvent(String eventId, String paramMap);

        /**
         * 错误接口回调
         *
         * @param errCode 错误码
         * @param errMsg  错误消息
         */
        void onError(String errCode, String errMsg);
    }


}
