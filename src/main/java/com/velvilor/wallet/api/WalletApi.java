/*
 * Static entry points through which a host app drives the wallet SDK. initWallet has to run first:
 * it hands the base parameters to WalletBootstrap and stores the host's login callback in the auth
 * service, and openWalletHome, startOrderPay and startPreOrderPay assert
 * WalletBootstrap.initialized before anything else. Every launching method then calls
 * WalletBootstrap.checkAuthAndTrack() and only navigates when it returns true. openBrowser parks
 * its parameters in ServiceRegistry under their hash code, and that same number travels in the
 * intent to the hybrid activity.
 */
package com.velvilor.wallet.api;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Asserts;
import com.velvilor.wallet.auth.session.TaskActivityManager;
import com.velvilor.wallet.bizbase.helper.BizActivityLauncher;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.helper.PackageChecker;
import com.velvilor.wallet.bizbase.helper.WalletBootstrap;
import com.velvilor.wallet.bizbase.hybrid.SPHybridActivity;
import com.velvilor.wallet.bizbase.hybrid.params.BrowserParamsHolder;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.ServiceRegistry;
import com.velvilor.wallet.bizbase.service.auth.AuthService;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;

/**
 * Wallet SDK entry interface collection.
 */
public class WalletApi {
    /**
     * Wallet SDK 初始化，在此必须指定基础参数，以及实现登录相关的回调。
     *
     * @param context  上下文
     * @param baseInfo 运行时依赖的基础信息，包括：appid、sessionid等
     * @param callback 外部App 登录相关接口的实现<br>
     *                 必须生成有效的UserId/UserToken
     */
    public static void initWallet(@NonNull final Context context,
                                  @NonNull BaseParams baseInfo,
                                  @Nullable WalletCallbacks.AppAuthCallback callback) {
        // Both arguments are checked before WalletBootstrap.init, so a missing context or params
        // is flagged before any SDK state is built.
        Asserts.assertTrue("Context shouldn't be null", context != null);
        Asserts.assertNotNull(baseInfo);

        WalletBootstrap.init(context, baseInfo);
        // SPAuthServiceImpl.setAppLoginCallback ignores null, so with that service a second
        // initWallet with a null callback keeps the one registered earlier.
        ServiceManager.getInstance().getAuthService().setAppLoginCallback(callback);
    }

    /**
     * 启动SDK主页。
     * </br>
     * <pre>
     * 请注意:
     *      该方法必须在调用SPWalletApi.initWallet()初始化SDK之后才可调用. </pre>
     *
     * @param activity    不能为空
     * @param requestCode 请参考Activity.startActivityForResult(Intent,
     *                    int)
     */
    public static void openWalletHome(@NonNull final Activity activity, final int requestCode) {
        Asserts.assertTrue("Please invoke SPWalletApi.initWallet() to init wallet!!",
                WalletBootstrap.initialized);

        if (WalletBootstrap.checkAuthAndTrack()) {
            Navigator.startHome(activity, requestCode);
        }


    }


    /**
     * 启动闭环完成订单支付。
     *
     * <pre>
     * 请注意:
     * 该方法必须在调用SPWalletApi.initWallet()初始化SDK之后才可调用.
     * </pre>
     *
     * @param activity 不能为空
     * @param orderNo  创建于外部App中的订单号，不能为空
     * @param callback 支付结果监听器
     */
    public static boolean startOrderPay(@NonNull final Activity activity,
                                        @NonNull String orderNo,
                                        boolean needCheckLogin, WalletCallbacks.ResultCallback callback) {
        Asserts.assertTrue("Please invoke SPWalletApi.initWallet() to init wallet!!",
                WalletBootstrap.initialized);

        // && short-circuits: Navigator.pay runs only after the auth check passes, false comes back
        // if either step fails, and needCheckLogin and callback are forwarded unchanged.
        return WalletBootstrap.checkAuthAndTrack() && Navigator.pay(activity, orderNo, callback, needCheckLogin);
    }

    /**
     * 该方法不再使用。
     *
     * @param activity         不能为空
     * @param preOrderRespone  预下单响应，不能为空
     * @param resultCallback 支付结果监听器
     * @deprecated {@link #startOrderPay(Activity, String, boolean, WalletCallbacks.ResultCallback)}
     */
    @Deprecated
    public static boolean startPreOrderPay(@NonNull final Activity activity,
                                           @NonNull PreOrderRespone preOrderRespone,
                                           WalletCallbacks.ResultCallback resultCallback) {
        Asserts.assertTrue("Please invoke SPWalletApi.initWallet() to init wallet!!",
                WalletBootstrap.initialized);

        // Same shape as startOrderPay, except that the pre-order response takes the place of the
        // order number and no login-check flag is passed.
        return WalletBootstrap.checkAuthAndTrack() && Navigator.payWithPreOrder(activity, preOrderRespone, resultCallback);
    }

    /**
     * 通过内嵌的Browser，打开外部URL.
     *
     * @param activity
     * @param requestCode
     * @param params
     */
    public static void openBrowser(@NonNull final Activity activity, final int requestCode, @NonNull SPBrowserParams params) {
        // Unlike the three methods above, no initialized assertion guards this path; only the auth
        // check does.
        if (WalletBootstrap.checkAuthAndTrack()) {
            // The holder pairs params with requestCode; its hashCode is both the registry key and
            // the id put into the intent, so both calls read it from this one instance.
            BrowserParamsHolder cachedParams = new BrowserParamsHolder(params, requestCode);
            ServiceRegistry.register("SERVICE_KEY_OPEN_BROWSER_SERVICE", cachedParams.hashCode(), cachedParams);
            BizActivityLauncher.launchForResult(activity, SPHybridActivity.createIntent(cachedParams.hashCode()), requestCode);
        }
    }

    /**
     * 退出SDK，登出当前账户
     */
    public static void logout() {
        // Nothing happens when ServiceManager has no auth service.
        AuthService authService = ServiceManager.getInstance().getAuthService();
        if (authService != null) {
            authService.logout();
        }
    }

    /**
     * 授权页面API
     */
    public static void openAuthCenter() {
        TaskActivityManager.getInstance().finishAllActivities();
    }

    /**
     * 注册提供设备相关信息的实现
     *
     * @param provider 提供设备相应信息对相关接口
     */
    public static void registerDeviceInfoProvider(@NonNull final WalletCallbacks.DeviceInfoProvider provider) {
        // Stored on the shared DeviceInfo2 instance, which registerHostInterface also writes to as
        // its extra provider.
        DeviceInfo2.getInstance().setProvider(provider);
    }

    /**
     * 注册 HostInterface
     *
     * @param hostInterface 提供宿主相关接口
     */
    public static void registerHostInterface(WalletCallbacks.HostInterface hostInterface) {
        DeviceInfo2.getInstance().setExtraProvider(hostInterface);
    }

    /**
     * 启动登录下单流程
     *
     * @param callback 回调函数
     */
    public static void startLoginOrder(@NonNull final Activity activity,
                                       String orderInfo, WalletCallbacks.ResultCallback callback) {
        if (WalletBootstrap.checkAuthAndTrack()) {
            // orderInfo and callback are forwarded as given, the trailing flag is always true, and
            // no initialized assertion precedes this call.
            Navigator.startFaceCheckForPay(activity, orderInfo, callback, true);
        }
    }

    /**
     * Sets up AppContext, then initializes the wallet from bootstrap-built app info and auth
     * callback, but only inside a recognised host or demo app; anywhere else it only shows a
     * toast.
     */
    public static void openLoginPage(@NonNull Context context) {
        AppContext.getInstance().init(context);

        // && binds tighter than ||, so the WIFI test applies to the demo app alone: a primary or
        // secondary host app passes whatever its appId, while the demo app passes only when
        // AppInfo.getAppId() equals WIFI ignoring case.
        if (PackageChecker.isPrimaryHostApp() || PackageChecker.isSecondaryHostApp()
                || PackageChecker.isDemoApp() && "WIFI".equalsIgnoreCase(AppInfo.getAppId())) {
            initWallet(context, WalletBootstrap.createAppInfo(),
                    WalletBootstrap.createAuthCallback());
        } else {
            Toast.makeText(context, "仅钥匙支持唤起'登录页面'", Toast.LENGTH_LONG).show();
        }
    }
}
