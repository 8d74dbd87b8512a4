package com.velvilor.wallet.bizbase.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.elbebex.core.WkApplication;
import com.elbebex.core.WkServer;
import com.elbebex.core.WkSettings;
import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.FileUtils;
import com.velvilor.core.util.ThreadUtils;
import com.velvilor.tracker.api.SdkConfig;
import com.velvilor.tracker.api.TrackFacade;
import com.velvilor.wallet.api.BaseParams;
import com.velvilor.wallet.api.LoginParams;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.auth.session.SessionExpiredReceiver;
import com.velvilor.wallet.auth.session.TaskActivityManager;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.other.ServerEnvConfig;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.velvilor.wallet.bizbase.ui.SPAuthBridgeActivity;
import com.velvilor.wallet.bizbase.ui.SPWiFiCompatActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter2;
import com.zaltedex.crypto.JNICrypto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class WalletBootstrap {
    public static boolean initialized = false;
    private static final SessionExpiredReceiver SESSION_EXPIRED_RECEIVER = new SessionExpiredReceiver();

    public static void init(Context context, @NonNull BaseParams sourceData) {
        initialized = true;

        com.velvilor.core.app.AppContext.getInstance().init(context);

        // Optional setter for connect/product environment
        int serverEnv = ServerEnvConfig.getServerEnv();
        if (serverEnv >= 0) {
            sourceData.apiVersion = serverEnv;
        }

        com.velvilor.wallet.bizbase.config.EnvConfig.setEnv(sourceData.apiVersion);

        Asserts.setThrowOnFailure(!com.velvilor.wallet.bizbase.config.EnvConfig.isProduct());
        if (!com.velvilor.wallet.bizbase.config.EnvConfig.isProduct()) {
            Logger2.setLogEnabled(true, "WALLET");
        }

        AppInfo.setWalletConfig(sourceData);
        TaskActivityManager.getInstance().initialize();
        // A request answered "token invalid" broadcasts ACTION_TOKEN_INVALID (NetClient); this receiver shows the
        // session-expired dialog. Unregistering first keeps a second init from registering it twice.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.unregisterReceiver(SESSION_EXPIRED_RECEIVER);
        broadcastManager.registerReceiver(SESSION_EXPIRED_RECEIVER, new IntentFilter("ACTION_TOKEN_INVALID"));
    }

    public static boolean checkAuthAndTrack() {
        boolean initialized = true;

        if (!ServiceManager.getInstance().getAuthService().isLogin() && PackageChecker.isChatHostApp()) {
            Object lxToken = DeviceInfo2.getInstance().getExtra("extra_lianxin_token");
            if (TextUtils.isEmpty(ServiceManager.getInstance().getAuthService().getAppLoginCallback().getUserId()) ||
                    TextUtils.isEmpty(ServiceManager.getInstance().getAuthService().getAppLoginCallback().getUserToken())
                || lxToken == null || TextUtils.isEmpty(lxToken.toString())
                    ) {
                initialized = false;
                Logger2.logDebug("AUTH", String.format(Locale.CHINA, "连信应用正在初始化, lxToken: %s", lxToken == null ? null : "***"));
                Toast.makeText(com.velvilor.core.app.AppContext.getInstance().getApplication(), "应用正在初始化，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }

        if (initialized) {
            AnalyticsReporter2.uploadNativeAnalysis(com.velvilor.core.app.AppContext.getInstance().getApplication(), AppInfo.getAppId());

            // Start userTracking
            if (PackageChecker.isSecondaryHostApp() && DeviceInfo2.getInstance().hasFeature("V1_SDP_78859")) {
                List<String> certificates = new ArrayList<>();
                certificates.add("" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "");

                certificates.add("" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "");

                SdkConfig sdkConfig = new SdkConfig();
                sdkConfig.code = com.velvilor.wallet.bizbase.config.EnvConfig.isProduct() ? 0 : 1;
                sdkConfig.appId = AppInfo.getAppId();
                sdkConfig.message = AppInfo.getPlatformAppId();
                sdkConfig.token = "5.0.3";
                sdkConfig.sign = JNICrypto.getTrackAESKey();
                sdkConfig.pendingUrls = certificates;

                TrackFacade.init(com.velvilor.core.app.AppContext.getInstance().getApplication(), sdkConfig);
                TrackFacade.setDeviceInfo(createTrackCallback());
                TrackFacade.logInfo(FileUtils.readAssetLines("wallet/track_range_default.json"));
                TrackFacade.logWarn(FileUtils.readAssetLines("wallet/track_strategy_default.json"));
                TrackFacade.setUserId(UUID.randomUUID().toString());

                // 延迟上报部分数据
                ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TrackFacade.reportInitialEvents();
                    }
                }, 10000L);
            }
        }

        return initialized;
    }


    public static LoginParams createAppInfo() {
        LoginParams loginInfo = null;

        if (PackageChecker.isDemoApp() || PackageChecker.isPrimaryHostApp() || PackageChecker.isSecondaryHostApp()) {
            loginInfo = new LoginParams();
            loginInfo.appId = (PackageChecker.isDemoApp() || PackageChecker.isPrimaryHostApp()) ? "WIFI" : "WIFI_FAST";
            loginInfo.bizType = (PackageChecker.isDemoApp() || PackageChecker.isPrimaryHostApp()) ? "ZF1037" : "ZF1340";
            loginInfo.bizId = PackageChecker.isDemoApp() ? "LSQB0001" : PackageChecker.isPrimaryHostApp() ? "A0008" : "A0016"; // lantern's is A0016
            loginInfo.apiVersion = com.velvilor.wallet.bizbase.config.EnvConfig.isDev() ? 1 : 0;
            loginInfo.sessionKey = "blue";
        }

        return loginInfo;
    }


    @NonNull
    public static WalletCallbacks.AppAuthCallback createAuthCallback() {
        return new WalletCallbacks.AppAuthCallback() {
            @Override
            public String getUserId() {
                String userId = null;

                if (PackageChecker.isPrimaryHostApp() || PackageChecker.isSecondaryHostApp()) {
                    if (WkApplication.getInstance() != null) {
                        WkServer server = WkApplication.getServer();
                        if (server != null) {
                            userId = server.getUHID();
                        }
                    }
                } else if (PackageChecker.isDemoApp()) {
                    userId = StoreFactory.globalStore().get("KEY_USER_UHID");
                }

                return userId;
            }

            @Override
            public String getUserToken() {
                String userToken = null;

                if (PackageChecker.isPrimaryHostApp() || PackageChecker.isSecondaryHostApp()) {
                    userToken = WkSettings.getUserToken(com.velvilor.core.app.AppContext.getInstance().getApplication());
                } else if (PackageChecker.isDemoApp()) {
                    userToken = StoreFactory.globalStore().get("KEY_USER_OUTTOKEN");
                }

                return userToken;
            }

            @Override
            public Object getExtraValue(@NonNull String param) {
                return null;
            }

            @Override
            public boolean startAppLogin(@NonNull Activity bridgeActivity, WalletCallbacks.LoginCallback callback) {
                boolean result = false;

                if (bridgeActivity instanceof SPAuthBridgeActivity) {
                    if (PackageChecker.isPrimaryHostApp() || PackageChecker.isSecondaryHostApp()
                            || (PackageChecker.isDemoApp() && "WIFI".equalsIgnoreCase(AppInfo.getAppId()))) {

                        ((SPAuthBridgeActivity) bridgeActivity).setAuthCallback(callback);
                        Intent intent = new Intent(bridgeActivity, SPWiFiCompatActivity.class);
                        intent.putExtra("flag_start_wifi_login", true);
                        bridgeActivity.startActivityForResult(intent, 1002);
                        result = true;

                    } else {
                        Toast.makeText(com.velvilor.core.app.AppContext.getInstance().getApplication(), "仅钥匙支持唤起登录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Asserts.fail("This 'doAppLogin' should be only available for Multi-Proc Payment scene");
                }

                return result;
            }
        };
    }

    private static TrackFacade.DeviceInfoProvider createTrackCallback() {
        return new TrackFacade.DeviceInfoProvider() {

            @Override
            public String getUhid() {
                String uhid = null;

                if (ServiceManager.getInstance().getAuthService() != null) {
                    LoginResult userInfo = ServiceManager.getInstance().getAuthService().getUserInfo();
                    if (userInfo != null) {
                        uhid = userInfo.getUhid();
                    }
                }

                return uhid;
            }

            @Override
            public String getMemberId() {
                String memberId = null;

                if (ServiceManager.getInstance().getAuthService() != null) {
                    LoginResult userInfo = ServiceManager.getInstance().getAuthService().getUserInfo();
                    if (userInfo != null) {
                        memberId = userInfo.getMemberId();
                    }
                }

                return memberId;
            }

            @Override
            public String getDeviceModel() {
                return DeviceInfo2.getInstance().getDeviceModel();
            }

            @Override
            public String getOsVersion() {
                return DeviceInfo2.getInstance().getOsVersion();
            }

            @Override
            public String getAppVersion() {
                try {
                    Context app = com.velvilor.core.app.AppContext.getInstance().getApplication();
                    return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            @Override
            public String getSessionId() {
                return DeviceInfo2.getInstance().getSessionId();
            }

            @Override
            public String getAppName() {
                return DeviceInfo2.getInstance().getAppName();
            }

            @Override
            public String getChannel() {
                return DeviceInfo2.getInstance().getChannel();
            }

            @Override
            public String getSdkVersion() {
                return DeviceInfo2.getInstance().getSdkVersion();
            }

            @Override
            public String getNetworkType() {
                return DeviceInfo2.getInstance().getNetworkType();
            }

            @Override
            public String getMacAddress() {
                return DeviceInfo2.getInstance().getMacAddress();
            }
        };
    }
}
