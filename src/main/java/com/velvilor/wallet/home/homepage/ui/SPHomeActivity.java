/*
 * The wallet home screen: it builds the title bar, head view and grid view, then pulls cached and
 * remote home config, account info and adverts, and routes each keyed response through handle or
 * canHandle. Adverts arrive along two paths. A cached enter advert is read from disk, while an
 * AdvertLoader fetches remote ones that handleAdvert sends by code to the marquee, the bottom
 * image, the enter dialog or a stored exit advert. The exit advert appears on the first back
 * press. Taps that need a login call doAppLogin and continue in the success callback, and watched
 * payment requests set mRefreshOnStart so onStart reloads account info.
 */
package com.velvilor.wallet.home.homepage.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.core.net.event.NetEventBus;
import com.velvilor.core.net.event.NetListener;
import com.velvilor.imageloader.ImageLoader;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.auth.session.TaskActivityManager;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.AuthCallback;
import com.velvilor.wallet.bizbase.service.auth.AuthService;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.net.cache.CacheFiles;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.other.StringConfig;
import com.velvilor.wallet.bizbase.response.SPHomeConfigResp;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.ui.AuthActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter2;
import com.velvilor.wallet.framework.widget.SPRelativeLayout;
import com.velvilor.wallet.framework.widget.SPTextView;
import com.velvilor.wallet.home.advert.AdvertLoader;
import com.velvilor.wallet.home.advert.cache.AdvertCache;
import com.velvilor.wallet.home.advert.cache.AdvertStore;
import com.velvilor.wallet.home.advert.widget.AdvertCallback;
import com.velvilor.wallet.home.advert.widget.AdvertListener;
import com.velvilor.wallet.home.advert.widget.EnterAdvertDialogFragment;
import com.velvilor.wallet.home.advert.widget.ExitAdvertDialog;
import com.velvilor.wallet.home.advert.widget.SPAdvertImageView;
import com.velvilor.wallet.home.bean.SPAdvertDetail;
import com.velvilor.wallet.home.bean.SPHomeEntryType;
import com.velvilor.wallet.home.bean.SPRedPointBean;
import com.velvilor.wallet.home.bean.SPSubApp;
import com.velvilor.wallet.home.listener.ItemClickListener;
import com.velvilor.wallet.home.cache.HomeCacheTime;
import com.velvilor.wallet.home.cache.HomeConfigCache;
import com.velvilor.wallet.home.code.handler.CodeHandler;
import com.velvilor.wallet.home.code.service.PayCodeHelper;
import com.velvilor.wallet.home.code.util.PayCodeNavigator;
import com.velvilor.wallet.home.code.response.SPPayCodeStatusResp;
import com.velvilor.wallet.home.homepage.bean.SPApplicationBean;
import com.velvilor.wallet.home.manager.HomeActionHelper;
import com.velvilor.wallet.home.manager.HomeConfigLoader;
import com.velvilor.wallet.home.manager.HomeKeyWatcher;
import com.velvilor.wallet.home.manager.SubAppLauncher;
import com.velvilor.wallet.home.redpoint.RedPointKeys;
import com.velvilor.wallet.home.response.SPAdvertSwitchResp;
import com.velvilor.wallet.home.response.SPRedPointConfigResp;
import com.velvilor.wallet.home.setting.SPSettingActivity;
import com.velvilor.wallet.home.widget.ScrollViewListener;
import com.velvilor.wallet.home.widget.SPObservableScrollView;
import com.velvilor.wallet.pay.pay.respone.SPCashierRespone;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the NetListener for the payment paths registered in registerReceivers, as the
 * CodeHandler for keyed config and account responses, and as the click listener for the two title
 * buttons.
 */
public class SPHomeActivity extends AuthActivity implements View.OnClickListener, NetListener, CodeHandler {

    // the primary & secondary advert
    private AdvertLoader advertManager; // 负责拉取广告

    // the time requesting adverts
    private long advertRequestTime; // 拉广告的开始时间

    // the single entrance advert dialog
    private EnterAdvertDialogFragment enterAdvertDialog; // 进入首页时弹出的一楼广告

    // the single exit advert dialog
    private ExitAdvertDialog exitAdvertDialog; // 返回事件引发的退出广告

    // whether the exit advert shall be shown when exiting
    private boolean mExitAdvertPending = false; // 退出广告的显示状态

    // whether this home activity enters maintenance state
    private boolean mMaintenance = false;

    // last advert config save in memory
    private SPAdvertDetail enterAdvertDetail;

    // exit advert
    private SPAdvertDetail exitAdvertDetail = null;

    private SPAdvertDetail lastAdvertDetail = null;
    // home title content context
    private TextView titleBackText2;
    private RelativeLayout titleBack2;
    private TextView titleName2;
    private TextView configText; // maintainText

    private RelativeLayout titleSetting2;

    /**
     * Read by showEnterAdvert and by the enter advert's click handler, so that no dialog or
     * browser page opens while the activity is in the background.
     */
    private boolean mStopping = false; // on stop生命周期中设为true, on start时恢复false

    // boolean signal indicating whether to refresh home on start
    private boolean mRefreshOnStart = false; // on start 生命周期中判断

    // the local broadcast manager for listening login success
    private BroadcastReceiver walletLoginReceiver;
    private LocalBroadcastManager localBroadcastManager;

    private SPHomeHeadView headView;
    private SPHomeGridView gridView;

    private ImageView settingIcon;

    private HomeKeyWatcher homeDialogManager;

    private SPObservableScrollView scrollView;

    private SPAdvertImageView bottomAdvertView;

    // 首页入口类型及渠道
    private String homeEntryType;
    private String homeParam;

    /**
     * 1 when the device reports sandbox, otherwise 0; passed to both the head and grid views
     * through setParams.
     */
    private int loginFlag = 0;

    // 传给设置页的小红点标记
    private int redPointFlag = 4;

    /**
     * Both the head and grid views report taps here, and the FromPage string picks the handler.
     * Each cast assumes the data type that matches that view, and any other FromPage is ignored.
     */
    private final ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, Object data, String FromPage, int position) {
            if ("HomeHeadView".equals(FromPage)) {
                onHeadItemClick((SPApplicationBean) data, position);
            } else if ("HomeGridView".equals(FromPage)) {
                onGridItemClick((SPSubApp) data, position);
            }
        }
    };
    /**
     * Filled by loadHomeConfig from the cached config, with "" when there is no cache.
     * handleHomeConfig then compares the server version against remoteConfigVersion.
     */
    private String globalMaintainFlag, remoteConfigVersion;

    // 首页
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Session setup and task registration run only on first creation, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            preCheckAuth(); //初始化首页的session
            thirdLogin(); // 任务队列的增加
            TaskActivityManager.getInstance().registerEntryClass(getTaskId(), this.getClass());
        }

        loginFlag = (DeviceInfo2.getInstance().isSandbox() ? 1 : 0);

        // Analytics reporting is switched on or off by a device feature flag, read once per
        // creation.
        AnalyticsReporter2.setReportEnabled(DeviceInfo2.getInstance().hasFeature("V1_LSKEY_73966"));
        // init must follow the loginFlag assignment, because initData passes loginFlag to the head
        // and grid views.
        init();

    }

    /**
     * 初始化
     */
    public void init() {
        // Views are bound first because initData and initListeners use the fields that initViews12
        // assigns.
        initViews12();
        initData();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStopping = false;

        // onData sets mRefreshOnStart after a watched payment request. The account info is
        // reloaded once here and the flag is cleared, so later restarts do not reload again.
        if (mRefreshOnStart && headView != null) {// 头部数据需要刷新
            HomeConfigLoader.loadQueryInfo(this);
            mRefreshOnStart = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLogin()) {
            if (!AdvertCache.isNotShownToday(RedPointKeys.redPointClickKey) && !StoreFactory.personalStore().get("PASSWORD_REDPOINT_ISSHOW_KEY").equals("")) {
                settingIcon.setVisibility(View.INVISIBLE);
            }
        }
        // The home-key watcher is registered in onResume and unregistered in onPause, so its
        // callbacks fire only while this screen is in the foreground.
        if (homeDialogManager != null)
            homeDialogManager.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (homeDialogManager != null) {
            homeDialogManager.unregister();
        }
    }

    @Override
    protected void onDestroy() {
        // walletLoginReceiver stays null if registerReceivers never ran, and then there is nothing
        // to unregister.
        if (walletLoginReceiver != null) {
            localBroadcastManager.unregisterReceiver(walletLoginReceiver);
        }
        // Unregisters the activity so the event bus stops delivering onData calls to it after it
        // is destroyed.
        NetEventBus.getInstance().unregister(this);

        super.onDestroy();
        ServiceManager.getInstance().getAuthService().clearWalletAuthCallback(); //  清除静态对象
        headView.releasePresenter();
        gridView.releasePresenter();
        // Expired cache files are cleared on a pool thread, which keeps the disk work off the main
        // thread during teardown.
        ThreadPoolManager.getInstance().execute(new Runnable(){
            @Override
            public void run() {
                CacheFiles.clearExpiredCache();
            }
        });

        // The enter advert dialog is dismissed so that it does not outlive its host activity.
        if (enterAdvertDialog != null) {
            enterAdvertDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStopping = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // the result activity
        SubAppLauncher.handleHomeResultIntent(intent);

        // Acts only when the home screen is brought back with CLEAR_TOP. The HOME_CLEARTOP_REASON
        // extra then decides what happens, and "inner_jump" currently does nothing.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            String reason = intent.getStringExtra("HOME_CLEARTOP_REASON");
            if ("logout".equals(reason)) {
                // On a logout return, the user is expected to be logged out already. The shown
                // name and the head balance are cleared before the login prompt opens.
                Asserts.assertFalse("Should be logout here!", ServiceManager.getInstance().getAuthService().isLogin());
                titleBackText2.setText("");
                if (headView != null) // 这里提前清空余额
                    headView.setBalance("");
                ServiceManager.getInstance().getAuthService().doAppLogin(this, new AuthCallback() {

                    @Override
                    public void onAuthStart() {

                    }

                    @Override
                    public void onLoginSuccess(LoginResult result) {
                    }

                    @Override
                    public void onAuthFail(ErrorInfo error) {

                    }
                });
            } else if ("inner_jump".equals(reason)) {
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with registerEntryClass in onCreate, removing this task's entry class when the
        // activity finishes.
        TaskActivityManager.getInstance().removeEntryClass(getTaskId());
    }

    public void initViews12() {

        // The layout has to be set before any findViewById call, or the lookups return null.
        setContentView(R.layout.wifipay_activity_home);

        bottomAdvertView = (SPAdvertImageView) findViewById(R.id.wifipay_home_bottom_advert);

        scrollView = (SPObservableScrollView) findViewById(R.id.wifipay_home_scrollview);

        headView = (SPHomeHeadView) findViewById(R.id.wifipay_home_head);

        gridView = (SPHomeGridView) findViewById(R.id.wifipay_home_grid);

        titleBackText2 = (SPTextView) findViewById(R.id.wifipay_home_title_back_text);
        titleBack2 = (SPRelativeLayout) findViewById(R.id.wifipay_home_title_back);
        titleName2 = (TextView) findViewById(R.id.wifipay_home_title_name);
        titleSetting2 = (SPRelativeLayout) findViewById(R.id.wifipay_home_title_setting);
        settingIcon = (ImageView) findViewById(R.id.wifipay_home_title_setting_icon);

        ImageView settingImage = (ImageView) findViewById(R.id.wifipay_home_title_setting_img);
        configText = (TextView) findViewById(R.id.wifipay_home_config);

        titleName2.setText(StringConfig.getInstance().getString("wifipay_wallet_name"));

        bottomAdvertView.setVisibility(View.VISIBLE);
        settingImage.setImageResource(R.drawable.wifipay_home_title_setting);
    }


    public void initData() {
        // Both views share itemClickListener, so every item tap is routed back to onHeadItemClick
        // or onGridItemClick.
        headView.setParams(loginFlag, itemClickListener);
        gridView.setParams(loginFlag, itemClickListener);

        registerReceivers();

        // The timestamp is taken before config and advert loading starts, and requestAdverts later
        // passes it to loadSwitch.
        advertRequestTime = System.currentTimeMillis();

        String uri = getIntent().getStringExtra("");
        // Source and channel are parsed from the launch uri. homeEntryType later decides whether a
        // result is returned on exit and whether the cached enter advert may be shown.
        homeEntryType = SubAppLauncher.getSource(uri);
        homeParam = SubAppLauncher.getChannel(uri);

        loadHomeConfig();
        SubAppLauncher.dispatchCallbackAsync(this, homeEntryType, homeParam); // 是否需要返回结果给调用方

        // The first advert pass uses whether the app holds valid auth info, not whether the user
        // is logged in right now.
        refreshAdverts(ServiceManager.getInstance().getAuthService().isAppContainValidAuthInfo());

        // The account info request is made only for a logged-in user. Its response comes back
        // through handle under the SP_QUERY_INFO key.
        if (isLogin() && headView != null) {
            HomeConfigLoader.loadQueryInfo(this);
        }

        AnalyticsReporter.reportHomePageStyle(this, homeEntryType, "GRID"); // 记录首页风格

    }

    public void initListeners() {
        titleBack2.setOnClickListener(this);
        titleSetting2.setOnClickListener(this);

        homeDialogManager = new HomeKeyWatcher(this);
        // Recent-apps presses are ignored, while assist and home presses are both tracked as a
        // physical home press.
        homeDialogManager.setListener(new HomeKeyWatcher.HomeKeyListener() {

            @Override
            public void onRecentAppsPressed() {

            }

            @Override
            public void onAssistPressed() {
                trackPhysicalHome();
            }

            @Override
            public void onHomePressed() {
                trackPhysicalHome();
                // A home press while an advert dialog is up is recorded on that dialog, as a skip
                // for the enter advert or as a system back for the exit advert.
                if (isEnterAdvertShowing()) {
                    enterAdvertDialog.reportSkip();
                }
                if (isExitAdvertShowing()) {
                    exitAdvertDialog.trackSystemBack();
                }

            }
        });
    }
    /*************************首页模块 头部标题和物理按键统计Start**************************/
    private void trackPhysicalHome() {
        AnalyticsReporter.reportButtonClick(this, "physical_home", "", "");// 物理home按键
    }

    /*************************首页模块 头部标题和物理按键统计End**************************/

    /**********application(业务)、grid(应用)、封装点击事件***********/
    private void onGridItemClick(final SPSubApp subApp, int position) {
        HomeActionHelper.logSubAppShow(subApp, position); //首页应用点击
        // The sub-app's type is set before launch, and the same subApp object is later passed to
        // openSubApp.
        SPSubApp.setSubAppType(subApp);

        // An app flagged "Y" for needLogin with no logged-in user triggers a login first. It opens
        // only in onLoginSuccess, and a failed login leaves the tap with no effect.
        if ("Y".equals(subApp.needLogin) && !ServiceManager.getInstance().getAuthService().isLogin()) {
            ServiceManager.getInstance().getAuthService().doAppLogin(this, new AuthCallback() {
                @Override
                public void onAuthStart() {

                }

                @Override
                public void onLoginSuccess(LoginResult result) {
                    SubAppLauncher.openSubApp(SPHomeActivity.this, subApp, gridView.getAdapter());
                }

                @Override
                public void onAuthFail(ErrorInfo error) {

                }
            });
        } else {
            SubAppLauncher.openSubApp(this, subApp, gridView.getAdapter());
        }
    }

    /**
     * A non-empty h5Url opens in the browser; otherwise nativeUrl is started through
     * startActionSafely. Either path may wait for a login when needLogin is "Y".
     */
    private void onHeadItemClick(final SPApplicationBean app, int position) {
        String url;

        if (!TextUtils.isEmpty(app.h5Url)) {
            url = app.h5Url;
            if ("Y".equals(app.needLogin) && !ServiceManager.getInstance().getAuthService().isLogin()) {
                // The url is copied into a final local so the anonymous callback can use it after
                // the login finishes.
                final String finalUrl = url;
                ServiceManager.getInstance().getAuthService().doAppLogin(this, new AuthCallback() {
                    @Override
                    public void onAuthStart() {

                    }

                    @Override
                    public void onLoginSuccess(LoginResult result) {
                        BrowserLauncher.openUrl(SPHomeActivity.this, finalUrl);
                    }

                    @Override
                    public void onAuthFail(ErrorInfo error) {

                    }
                });
            } else {
                BrowserLauncher.openUrl(this, url);
            }
        } else {
            url = app.nativeUrl;
            if ("Y".equals(app.needLogin) && !ServiceManager.getInstance().getAuthService().isLogin()) {
                final String finalUrl = url;
                ServiceManager.getInstance().getAuthService().doAppLogin(this, new AuthCallback() {

                    @Override
                    public void onAuthStart() {

                    }

                    @Override
                    public void onLoginSuccess(LoginResult result) {
                        startActionSafely(finalUrl);
                    }

                    @Override
                    public void onAuthFail(ErrorInfo error) {

                    }
                });
            } else {
                startActionSafely(url);
            }
        }

        // Exposure is logged right away with the chosen url, even when the launch itself is still
        // waiting on a login.
        HomeActionHelper.logApplicationExposure(app, position, url);
    }

    /**********设置等点击、返回事件封装处理**************/
    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);// 埋点事件
        if (v == titleBack2) {
            AnalyticsReporter.reportButtonClick(this, "returnButton", "", "");// 标题的退出
            // If an exit advert is pending, checkExitAllowed shows it and returns false, so this
            // back press is used up by the advert.
            if (checkExitAllowed()) onBackPressed();
        } else if (v == titleSetting2) {
            AnalyticsReporter.reportButtonClick(this, "", "", ""); //  设置
            final AuthService authManager = ServiceManager.getInstance().getAuthService();
            Logger2.debug("AUTH",
                    String.format("isLogin; %b; isInThirdLogin: %b", isLogin(), authManager.isInThirdLoginProgress()));
            // When the user is logged out and no third-party login is running, a login starts and
            // settings open on success. While a third-party login is running, the tap does
            // nothing.
            if (!isLogin()){
                if (!authManager.isInThirdLoginProgress()) {
                    authManager.doAppLogin(this, new AuthCallback() {

                        @Override
                        public void onAuthStart() {

                        }

                        @Override
                        public void onLoginSuccess(LoginResult result) {
                            openSettings();
                        }

                        @Override
                        public void onAuthFail(ErrorInfo error) {

                        }
                    });
                }
            } else {
                openSettings();
            }

        }
    }

    private void openSettings() {
        Intent intent = new Intent();
        // Sends the red point flag to settings: 4 by default, or 0 once handleRedPointConfig has
        // seen a READ_NAME red point.
        intent.putExtra("REDPOINT_ISSHOW_KEY", redPointFlag);
        intent.setClass(this, SPSettingActivity.class);
        startActivity(intent);
    }

    // 用户返回事件拦截处理
    @Override
    public void onBackPressed() {
        AnalyticsReporter.reportButtonClick(this, "physical_return", "", "");
        if (checkExitAllowed())
            super.onBackPressed();
    }

    /**
     * Decides whether leaving is allowed. With an exit advert pending, no maintenance and no enter
     * advert showing, the advert is shown and the method returns false. Its onAdShown callback
     * then clears mExitAdvertPending, so the next back press leaves. In the other pending cases an
     * advert event is logged and leaving goes ahead.
     */
    private boolean checkExitAllowed() {
        if (mExitAdvertPending) {
            if (!mMaintenance && !isEnterAdvertShowing()) {
                showExitAdvert();// 触发退出广告
                return false;
            }

            if (mMaintenance) {
                HomeActionHelper.logAdvertEvent(this, "", exitAdvertDetail);
            } else {
                HomeActionHelper.logAdvertEvent(this, "", exitAdvertDetail);
            }
        }
        // for return agreement
        if (!TextUtils.equals(homeEntryType, SPHomeEntryType.OWN.getType())) {
            Intent intent = new Intent();
            intent.putExtra("callback", "homeResult");
            intent.putExtra("param", "cancel");
            setResult(RESULT_OK, intent);
        }
        return true;
    }

    private void loadHomeConfig() {
        // The cached config may be null, or may lack resultObject. Both cases fall back to "" for
        // the maintain flag and for the version.
        SPHomeConfigResp homeConfig = HomeConfigCache.getInstance().getHomeConfig();
        // 判断是否账户处于维护状态
        globalMaintainFlag = homeConfig == null || homeConfig.resultObject == null ? "" : homeConfig.resultObject.globalMaintain;
        // update in background
        remoteConfigVersion = homeConfig == null || homeConfig.resultObject == null || TextUtils.isEmpty(homeConfig.resultObject.v) ? "" : homeConfig.resultObject.v;
        // The request sends the cached version. handleHomeConfig saves the response only when the
        // server's version differs from it.
        HomeConfigLoader.loadHomeConfig(remoteConfigVersion, this);
    }

    /***********重写登录结果:成功、失败**********************/

    @Override
    public void onLoginSuccess(LoginResult result) {
        super.onLoginSuccess(result);

        // 登录成功后，均需要重新调用queryInfo来获取头部信息显示
        HomeConfigLoader.loadQueryInfo(this);
        refreshAdverts(true);
    }

    @Override
    public void onAuthFail(ErrorInfo error) {
        super.onAuthFail(error);
        // The auth error's message is shown as a toast, and the adverts are refreshed as logged
        // out.
        android.widget.Toast.makeText(this, error.getMessage(), android.widget.Toast.LENGTH_SHORT).show();

        refreshAdverts(false);
    }

    /****************************广告处理的逻辑********************/
    /**
     * 更新首页状态并加载缓存广告和网络广告，受 env 配置控制
     */
    private void refreshAdverts(boolean logged) {
        // Home visibility and every advert step run only when EnvConfig.isOtherEnabled() is false.
        boolean bl =(!EnvConfig.isOtherEnabled());
        if (bl) {
            HomeActionHelper.updateHomeVisibility(this, logged);
            // The cached advert is loaded before requestAdverts creates advertManager. The bitmap
            // callback checks advertManager for null because it may run before or after that
            // assignment.
            loadCachedAdvert();
            requestAdverts();
        }
    }


    /*******************重写各种回调处理******************/
    @Override
    public void handle(Object data, Object requestKey) {
        // Dispatches by request key. Each cast assumes the response type that matches its key, and
        // unknown keys are ignored.
        if ("".equals(requestKey)) {
            handlePayCodeStatus((SPPayCodeStatusResp) data);  // payCodeStatus
        } else if ("HOME_CONFIG".equals(requestKey)) {
            handleHomeConfig((SPHomeConfigResp) data);
        } else if ("SP_REDPOINT_CONFIG".equals(requestKey)) {// 头部标题的小红点
            handleRedPointConfig((SPRedPointConfigResp) data);
        } else if ("SP_QUERY_INFO".equals(requestKey)) {
            handleAccountInfo((SPHomeCztInfoResp) data);
        }
    }

    @Override
    public boolean canHandle(ErrorInfo error, Object requestKey) {
        // Returns true for the keys it consumes. A HOME_CONFIG error still applies whatever
        // maintenance state was already set, and any other key is passed on by returning false.
        if ("".equals(requestKey)) {
            handleLoginError(error);
            return true;
        } else if ("HOME_CONFIG".equals(requestKey)) {
            applyMaintenance();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 处理账户信息：登录名、银行卡、设置页红点和余额
     */
    private void handleAccountInfo(SPHomeCztInfoResp info) {
        boolean bl = (!EnvConfig.isOtherEnabled());
        // The login name is shown only when the other environment is off and the name is not
        // empty; otherwise the title text stays unchanged.
        if (bl && !TextUtils.isEmpty(info.resultObject.loginName)) {
            titleBackText2.setText(info.resultObject.loginName);
        }

        // When payment tools are present, the card list is saved and PayCodeHelper chooses the
        // default card to store.
        if (info.resultObject.paymentTool != null) {
            ArrayList<SPPayCard> items = info.resultObject.paymentTool.getItems();// 获取银行卡信息
            PayCodeNavigator.saveDefaultCard(this, PayCodeHelper.selectDefaultCard(items, info));// 选择默认卡
            PayCodeNavigator.saveCardList(this, items);
        }
        // 小红点是否展示
        int redPointFlag = "".equals(info.resultObject.isSetDigitPwd) ? 3 : "".equals(info.resultObject.isSetDigitPwd) ? 2 : 4;

        // The setting icon is changed only while it is not visible, so a red point that is already
        // shown is never hidden here.
        int setting = settingIcon.getVisibility();
        if (setting != View.VISIBLE) {
            if (!TextUtils.isEmpty(info.resultObject.certNo) && 2 == redPointFlag) {
                settingIcon.setVisibility(View.VISIBLE);
            } else {
                settingIcon.setVisibility(View.INVISIBLE);
            }
        }

        // 保存查询到的余额
        if (!TextUtils.isEmpty(info.resultObject.availableBalance)) {
            StoreFactory.personalStore().set("sp_balance_key", info.resultObject.availableBalance);
            if (headView != null)
                headView.setBalance(info.resultObject.availableBalance);
        }
    }

    /**
     * location 为 READ_NAME 时展示设置入口的小红点
     */
    private void handleRedPointConfig(SPRedPointConfigResp info) {
        // Any red point with location READ_NAME sets redPointFlag to 0 and shows the setting icon,
        // but only while the icon is not already visible.
        if (info.resultObject != null && info.resultObject.redPoints != null && info.resultObject.redPoints.size() > 0) {
            for (SPRedPointBean redPoint : info.resultObject.redPoints) {
                if ("READ_NAME".equals(redPoint.location)) {
                    int setting = settingIcon.getVisibility();
                    if (setting != View.VISIBLE) {
                        redPointFlag = 0;
                        settingIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private long startTime ;

    /**
     * A response with a non-empty resultCode marks the pay-code cache time and saves the status.
     * The timing report is sent in every case, with an empty message when no status was read.
     */
    private void handlePayCodeStatus(SPPayCodeStatusResp data) {
        String resultMsg = "";
        long endTime = System.currentTimeMillis();
        if (data != null && !TextUtils.isEmpty(data.resultCode)) {
            resultMsg = data.getStatus();
            HomeCacheTime.markUpdated("payCodeKnow");
            PayCodeNavigator.savePayCodeStatus(this, data.getStatus());
        }

        AnalyticsReporter.reportStartEndDetail(this, startTime, endTime, resultMsg);
    }

    /**
     * A pay-code request failure reports the same timing detail as a success, using the error
     * message as the result text.
     */
    private void handleLoginError(ErrorInfo error) {
        long endTime = System.currentTimeMillis();
        // 返回错误信息的处理
        String resultMsg = error.getMessage();
        AnalyticsReporter.reportStartEndDetail(this, startTime, endTime, resultMsg);
    }

    /**
     * Example: cached version "3" and server version "4" save the new config, and maintenance
     * follows the new globalMaintain. With equal versions, the cached globalMaintainFlag decides.
     * The method assumes resultObject is present.
     */
    private void handleHomeConfig(SPHomeConfigResp data) {
        if (!remoteConfigVersion.equals(data.resultObject.v)) {
            HomeConfigCache.getInstance().saveHomeConfig(data);
            if ("1".equals(data.resultObject.globalMaintain)) {
                mMaintenance = true;
            }
        } else if ("1".equals(globalMaintainFlag)) {
            // 判断是否账户处于维护状态
            mMaintenance = true;
        }
        // Maintenance is applied on both branches. mMaintenance is only ever set to true here, so
        // once set it stays on for the life of this activity.
        applyMaintenance();
    }

    /**
     * In maintenance, the config text is shown, the title is switched to the reminder title, and
     * the setting button, head and grid are hidden. Any open advert dialog is dismissed.
     */
    public void applyMaintenance() {
        if (mMaintenance) {
            configText.setVisibility(View.VISIBLE);
            setTitleBackText("");
            titleName2.setText(R.string.wifipay_remindertitle);
            titleSetting2.setVisibility(View.INVISIBLE);
            headView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);

            if (isEnterAdvertShowing()) {
                // enter advert
                enterAdvertDialog.dismissAdvert();
            }

            if (isExitAdvertShowing()) {
                // exit advert
                exitAdvertDialog.dismiss();
            }
        }
    }


    /****************注册广播、网络请求和收银台等监听*************/
    private void registerReceivers() {
        // A local broadcast of BROADCAST_WALLET_LOGIN_SUCCEED reloads the account info, in the
        // same way as onLoginSuccess does.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Intent filter to listen to login success event
        IntentFilter filter1 = new IntentFilter();

        filter1.addAction("BROADCAST_WALLET_LOGIN_SUCCEED");// 登录成功

        walletLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                HomeConfigLoader.loadQueryInfo(SPHomeActivity.this);
            }
        };
        localBroadcastManager.registerReceiver(walletLoginReceiver, filter1);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        // These request paths are watched on the event bus, and onData decides whether each one
        // marks the home screen for a refresh on the next start.
        List<String> requestKeys = new ArrayList<>();

        requestKeys.add("/payment/v3/unifiedpay/authorize.htm");
        requestKeys.add("/payment/v3/unifiedpay.htm");
        requestKeys.add("/deposit/v3/receiveOrder.htm");
        requestKeys.add("/withdraw/v3/withCharge.htm");// 提现请求
        requestKeys.add("/trans/v3/cardTrans.htm");// 转账请求
        NetEventBus.getInstance().register(this, requestKeys);

    }

    private boolean isLogin() {
        AuthService authManager = ServiceManager.getInstance().getAuthService();
        // Returns false instead of throwing when no auth service is available.
        return authManager != null ? authManager.isLogin() : false;
    }


    /************************缓存广告是否展示逻辑判断实现**********************/
    private void loadCachedAdvert() {
        // load from disk
        SPAdvertSwitchResp advertSwitch = (SPAdvertSwitchResp) AdvertCache.loadObject(this, "advert_switch5.0.3");
        // A failed load of the cached enter advert is treated as having no cache, which leaves
        // enterAdvertDetail null so a remote enter advert can be shown instead.
        try {
            enterAdvertDetail = (SPAdvertDetail) AdvertCache.loadObject(this, "enter_advert_cache5.0.3");
        } catch (Exception exp) {
            enterAdvertDetail = null;
        }
        // The cached advert is shown only when both the advert and the switch loaded and
        // AdvertStore allows it for this entry type.
        boolean bl = (enterAdvertDetail != null && advertSwitch != null && AdvertStore.canShowOwn(this, advertSwitch, homeEntryType));

        // 缓存的广告，由后台配置控制其是否展示
        if (bl) {
            final String url = enterAdvertDetail.getImgUrl();
            Logger2.info("dev_user", "本地缓存的插屏地址（当前展示的)）" + url);
            if (!TextUtils.isEmpty(url)) {
                // The start time lets the report carry how long the bitmap took to load.
                final long startTime1 = System.currentTimeMillis();

                ImageLoader.getInstance().loadBitmap(url, new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Object bitmap) {
                        if (bitmap != null) {
                            AnalyticsReporter.reportTypedAdvertNoExt(SPHomeActivity.this, AdvertLoader.android12Code,
                                    startTime1, System.currentTimeMillis(), url, enterAdvertDetail.landingUrl, enterAdvertDetail.adCode,
                                    enterAdvertDetail.contentId, enterAdvertDetail.contentName);

                            if (advertManager != null) {
                                // The loader's hasPrimaryAd is set to false before the cached
                                // advert is shown in the dialog.
                                advertManager.hasPrimaryAd = false;
                                showEnterAdvert(enterAdvertDetail);
                            }

                        } else {
                            // A bitmap that fails to load is reported with its url, and no dialog
                            // is shown.
                            AnalyticsReporter.reportTypeUrl(SPHomeActivity.this, AdvertLoader.android12Code, url,
                                    enterAdvertDetail.landingUrl, enterAdvertDetail.adCode);
                        }
                    }
                });
            }
        }
    }

    // requesting for new adverts in primary & secondary slot
    private void requestAdverts() {
        // A new loader is created on every refreshAdverts call. Its listener forwards each slot
        // result to handleAdvert.
        advertManager = new AdvertLoader(this, new AdvertListener() {
            @Override
            public void onAdvertLoaded(String code, SPAdvertDetail advert) {
                handleAdvert(code, advert);
            }
        });
        // 向服务器请求广告
        advertManager.loadSwitch(homeEntryType, advertRequestTime);
    }

    /**
     * 处理多广告数据回调
     */
    private void handleAdvert(final String code, final SPAdvertDetail advert) {
        // Null adverts are ignored. By code: android13Code sets the head marquee, android14Code
        // fills the bottom image, android12Code is the enter dialog, and android11Code becomes the
        // pending exit advert.
        if (advert != null) {
            if (AdvertLoader.android13Code.equals(code)) {
                if (!TextUtils.isEmpty(advert.content) && headView != null) {
                    // show the marquee advert
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            headView.setMarquee(advert);
                        }
                    });
                }
            } else if (AdvertLoader.android14Code.equals(code)) {
                // show the bottom image

                showBottomAdvert(advert);

            } else if (AdvertLoader.android12Code.equals(code) || AdvertLoader.android11Code.equals(code)) {


                final String url = advert.getImgUrl();

                if (!TextUtils.isEmpty(url)) {
                    final long startTime1 = System.currentTimeMillis();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ImageLoader.getInstance().loadBitmap(url, new ImageLoader.BitmapCallback() {
                                @Override
                                public void onBitmapLoaded(Object bitmap) {
                                    if (bitmap != null) {
                                        AnalyticsReporter.reportTypedAdvertNoExt(SPHomeActivity.this, code,
                                                startTime1, System.currentTimeMillis(), url, advert.landingUrl, advert.adCode,
                                                advert.contentId, advert.contentName);
                                        // An exit advert is only stored here and shown on the next
                                        // back press. A remote enter advert is shown only when no
                                        // cached one was loaded, so the cached advert takes
                                        // priority.
                                        if (AdvertLoader.android11Code.equals(code)) {
                                            // 退出广告待展示
                                            advertManager.hasSecondaryAd = false;
                                            setExitAdvert(advert);
                                        } else {
                                            // 没有缓存的进入广告时才展示
                                            if (enterAdvertDetail == null) {
                                                advertManager.hasPrimaryAd = false;
                                                showEnterAdvert(advert);
                                            }
                                        }
                                    } else {
                                        AnalyticsReporter.reportTypeUrl(SPHomeActivity.this, code, url,
                                                advert.landingUrl, advert.adCode);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    private void showBottomAdvert(SPAdvertDetail advert) {
        // Once the bottom image is shown, scrollToShowBottomAdvert checks when it actually enters
        // the visible area.
        SPAdvertImageView.ShownListener shownListener = new SPAdvertImageView.ShownListener() {
            @Override
            public void onAdShown() {
                scrollToShowBottomAdvert();
            }
        };
        if (bottomAdvertView != null)
            bottomAdvertView.setAdvert(advert, shownListener);
    }

    /**
     * 底部广告进入可视区域时上报
     */
    private void scrollToShowBottomAdvert() {
        // After 500 ms the advert is reported right away if visible. Otherwise a scroll listener
        // reports it on each scroll change while visible, so several reports may be sent.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 已在界面显示，
                if (isBottomAdvertVisible()) {
                    bottomAdvertView.reportInView();
                } else {
                    scrollView.setScrollViewListener(new ScrollViewListener() {
                        @Override
                        public void onScrollChanged(SPObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                            if (isBottomAdvertVisible()) {
                                bottomAdvertView.reportInView();
                            }
                        }
                    });
                }
            }
        }, 500);
    }

    private boolean isBottomAdvertVisible() {
        if (bottomAdvertView != null && bottomAdvertView.isVisible()) {
            // getLocalVisibleRect fills the rect passed in and returns true when any part of the
            // advert is visible.
            Rect clip = new Rect();
            scrollView.getHitRect(clip);
            return bottomAdvertView.getLocalVisibleRect(clip);
        } else {
            return false;
        }
    }

    /**
     * The stored detail is shown later by showExitAdvert when checkExitAllowed runs on back.
     */
    private void setExitAdvert(SPAdvertDetail advert) {
        exitAdvertDetail = advert;
        mExitAdvertPending = true;
    }

    /**
     * 进入首页时展示插屏广告
     */
    private void showEnterAdvert(SPAdvertDetail advert) {
        // The dialog is blocked in maintenance, while the exit advert is up, when stopped, or when
        // finishing or destroyed. isDestroyed is checked only from API 17, where it first exists.
        // A blocked dialog is reported instead.
        boolean bl = mMaintenance
                || isExitAdvertShowing()
                || mStopping
                || this.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && this.isDestroyed());
        if (bl) {
            HomeActionHelper.reportAdvertState(this, mMaintenance, mStopping, isExitAdvertShowing(), lastAdvertDetail);
        } else {
            enterAdvertDialog = EnterAdvertDialogFragment.newInstance(advert, new AdvertCallback() {
                @Override
                public void onAdShown() {
                    // The show is recorded only if the activity is not finishing.
                    if (!isFinishing()) {
                        AdvertStore.recordPrimaryShow(SPHomeActivity.this);
                    }
                }

                @Override
                public void onAdClicked(String url) {
                    if (!TextUtils.isEmpty(url) && !mStopping) {
                        BrowserLauncher.openUrl(SPHomeActivity.this, url);
                    }
                }
            });
            enterAdvertDialog.show(getFragmentManager(), "EnterAdvertDialog");
        }
    }

    private void showExitAdvert() {
        // onAdShown records the show and clears mExitAdvertPending, so the next back press closes
        // the screen instead of showing the advert again.
        exitAdvertDialog = ExitAdvertDialog.newInstance(exitAdvertDetail, new AdvertCallback() {
            @Override
            public void onAdShown() {
                AdvertStore.recordSecondaryShow(SPHomeActivity.this);
                mExitAdvertPending = false;
            }

            @Override
            public void onAdClicked(String url) {
                if (!TextUtils.isEmpty(url)) {
                    BrowserLauncher.openUrl(SPHomeActivity.this, url);
                }
            }
        });
        exitAdvertDialog.show(getFragmentManager(), "ExitAdvertDialog");
    }

    // 判断进入广告弹窗是否展示
    private boolean isEnterAdvertShowing() {
        // Null-safe, so it is false before any enter dialog has been created.
        return enterAdvertDialog != null && enterAdvertDialog.isShowing();
    }

    // 判断退出广告弹窗是否展示
    private boolean isExitAdvertShowing() {
        return exitAdvertDialog != null && exitAdvertDialog.isShowing();
    }

    @Override
    public void onData(Object data, String requestKey) {
        // Example: unifiedpay with authenticationType CONFIRM_WITHOUT_PWD sets mRefreshOnStart,
        // while any other type returns early. Every other watched path always sets the flag, and
        // onStart then reloads the account info.
        Logger2.debug("requestKey===", requestKey);
        // 统一支付请求只有免密确认时才刷新首页
        if ("/payment/v3/unifiedpay.htm".equals(requestKey)
                && !"CONFIRM_WITHOUT_PWD".equals(((SPCashierRespone) data).getResultObject().getAuthenticationType())
                ) {
            return;
        }
        mRefreshOnStart = true;
    }

    /**
     * Errors on the watched payment paths are ignored and do not trigger a refresh.
     */
    @Override
    public void onError(ErrorInfo errorInfo, String requestKey) {

    }
}
