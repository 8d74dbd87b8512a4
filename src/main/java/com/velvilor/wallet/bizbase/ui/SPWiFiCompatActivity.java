/*
 * Entry activity for wallet launches. It sets up the wallet API with account, host and device
 * callbacks, then acts on the launch intent: it opens the wallet home, starts a pre-order payment,
 * opens an auto-sign page, starts a face-check login order, or runs the host login alone. The
 * pending order, H5 callback name and pay channel are shared state: parsePayIntent fills them, the
 * instance-state methods carry them across recreation, and dispatchPayResult reads the channel to
 * choose how the result returns to the caller. Child screens are started with request codes 101,
 * 102 and 18888, and onActivityResult continues or ends the flow for each.
 */
package com.velvilor.wallet.bizbase.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bluefay.msg.MsgHandler;
import com.elbebex.core.WkApplication;
import com.elbebex.core.WkServer;
import com.elbebex.core.WkSettings;
import com.elbebex.taichi.TaiChiApi;
import com.elbebex.user.WkChildMode;
import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.api.WalletCallbacks.AppAuthCallback;
import com.velvilor.wallet.api.WalletCallbacks.DeviceInfoProvider;
import com.velvilor.wallet.api.WalletCallbacks.HostInterface;
import com.velvilor.wallet.api.WalletCallbacks.LoginCallback;
import com.velvilor.wallet.api.WalletCallbacks.ResultCallback;
import com.velvilor.wallet.bizbase.config.AppConstants;
import com.velvilor.wallet.bizbase.helper.PackageChecker;
import com.velvilor.wallet.bizbase.helper.WalletBootstrap;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.common.walletsdk_common.common.CashierRequest;
import com.velvilor.wallet.pay.business.PayActions;
import com.velvilor.wallet.pay.business.PayRouter;
import com.velvilor.wallet.pay.entry.PayEntryHelper;
import com.velvilor.wallet.R;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SPWiFiCompatActivity extends BaseActivity {
    private static final int[] messageIds = new int[]{128202};
    /**
     * the data for pay request
     */
    private PreOrderRespone preOrder;
    /**
     * used when finished pay, to call h5's callback
     */
    private String h5CallbackName;
    /**
     * which method do in intent
     */
    private int payChannel;

    private String url;
    /**
     * Set through the startAppLogin callback given to WalletApi. loginResultReceiver reports the
     * demo login outcome to it, and nothing is reported while it is null.
     */
    private LoginCallback loginCallback;
    /**
     * An anonymous MsgHandler with no overrides, built with messageIds. It is added as a
     * WkApplication listener by startLogin outside the demo app and removed in onDestroy.
     */
    private MsgHandler msgHandler = new MsgHandler(messageIds) {};
    /**
     * Registered only by startLogin in the demo app, for the local broadcast
     * ACTION_DEMO_LOGIN_RESULT. Login counts as successful only when both the userToken and uhid
     * extras are non-empty; an intent carrying just one of them reports a failure.
     */
    private BroadcastReceiver loginResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry extras, since getExtras() is dereferenced directly.
            String userToken = intent.getExtras().getString("userToken");
            String uhid = intent.getExtras().getString("uhid");
            if (loginCallback != null) {
                if (!TextUtils.isEmpty(uhid) && !TextUtils.isEmpty(userToken)) {
                    loginCallback.onLoginSucceed();
                } else {
                    loginCallback.onLoginFail("Login failed");
                }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys, spelling included, must match the ones read back in onRestoreInstanceState.
        outState.putSerializable("mOrderInfo", preOrder);
        outState.putString("h5CallBackName", h5CallbackName);
        outState.putInt("payChannal", payChannel);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            preOrder = (PreOrderRespone) savedInstanceState.get("mOrderInfo");
            h5CallbackName = (String) savedInstanceState.get("h5CallBackName");
            // The cast unboxes an Integer, so the key must be present; onSaveInstanceState always
            // writes it.
            payChannel = (int) savedInstanceState.get("payChannal");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppContext.getInstance().init(this);
        // The flag_start_wifi_login extra selects a login-only run. It skips wallet setup and
        // opens the login screen for a result, and the 102 branch of onActivityResult later hands
        // that result code back.
        boolean isWiFi = getIntent().getBooleanExtra("flag_start_wifi_login", false);
        if (!isWiFi) {
            // Wallet initialisation and callback registration happen before super.onCreate, so
            // they are in place while the base activity is being created.
            setupLogin();
        }
        super.onCreate(savedInstanceState);
        setTitleBarVisibility(View.GONE);
        setContentView(R.layout.wifipay_pay_entry);
        if (isWiFi) {
            // Started for a result under request code 102.
            startLogin(true);
        } else {
            handleLaunchIntent();
        }
    }

    /**
     * Each request code matches a screen this activity started: 101 the wallet home, 102 the login
     * screen from startLogin(true), 18888 the auto-sign browser. Any other code is ignored and
     * leaves the activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (101 == requestCode) {
            finish();
        } else if (102 == requestCode) {
            // A pending order means login was required before payment. On RESULT_OK the payment
            // resumes; otherwise a cancel result with status -3 is sent. For example, an H5
            // request sets payChannel 1, so a dismissed login reaches sendWifiBrowser2 with -3 and
            // the stored callback name.
            if (preOrder != null) {
                if (resultCode == Activity.RESULT_OK) {
                    // When startPreOrderPay returns false the activity closes at once. Otherwise
                    // it closes inside onResult, after the result has been dispatched.
                    if (!WalletApi.startPreOrderPay(SPWiFiCompatActivity.this, preOrder, new ResultCallback() {
                        @Override
                        public void onResult(int status, String msg, Map<String, Object> params) {
                            String towPkg = null;
                            String towScheme = null;
                            String payResult = null;
                            // preOrder is checked again inside the callback, and any order data
                            // that is missing is passed on as nulls.
                            if (preOrder != null) {
                                towPkg = preOrder.getmPackage();
                                towScheme = preOrder.getScheme();
                                payResult = preOrder.getPayResult();
                            }
                            dispatchPayResult(SPWiFiCompatActivity.this, getPayChannel2(), status, msg, params, towPkg, towScheme, getH5CallbackName(), payResult);
                            SPWiFiCompatActivity.this.finish();
                        }
                    })) {
                        SPWiFiCompatActivity.this.finish();
                    }
                } else {
                    dispatchPayResult(this, getPayChannel2(), -3, "用户取消", null, preOrder.getmPackage(), preOrder.getScheme(), getH5CallbackName(), preOrder.getPayResult());
                    this.finish();
                }
            } else if (getIntent().getBooleanExtra("flag_start_wifi_login", false)) {
                setResult(resultCode);
                finish();
            }
        } else if (18888 == requestCode) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is only ever added when WkApplication exists, and the same condition guards
        // its removal.
        if (WkApplication.getInstance() != null) {
            WkApplication.removeListener(msgHandler);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginResultReceiver);
    }

    /**
     * Initialises the wallet with an auth callback, then registers the host and device providers.
     * The callback reaches this activity only through a weak reference. Once the activity is gone
     * or finishing, startAppLogin shows a long toast and returns false instead of starting a
     * login.
     */
    private void setupLogin() {
        final WeakReference<SPWiFiCompatActivity> mCurActivity = new WeakReference(this);
        WalletApi.initWallet(SPWiFiCompatActivity.this, WalletBootstrap.createAppInfo(), new AppAuthCallback() {
            @Override
            public Object getExtraValue(@NonNull String s) {
                return null;
            }

            @Override
            public String getUserId() {
                // In the demo app the user id comes from the global store; otherwise it comes from
                // the server's getUHID(), or is null when the application or server is absent.
                String uhid = null;
                if (PackageChecker.isDemoApp()) {
                    uhid = StoreFactory.globalStore().get("KEY_USER_UHID");
                } else {
                    if (WkApplication.getInstance() != null) {
                        WkServer server = WkApplication.getServer();
                        if (server != null) {
                            uhid = server.getUHID();
                        }
                    }
                }
                return uhid;
            }

            @Override
            public String getUserToken() {
                return PackageChecker.isDemoApp() ? StoreFactory.globalStore().get("KEY_USER_OUTTOKEN")
                        : WkSettings.getUserToken(SPWiFiCompatActivity.this);
            }

            @Override
            public boolean startAppLogin(@NonNull Activity activity, LoginCallback callback) {
                // On success, the wallet's callback is stored on the activity and the login screen
                // opens without a request code. In the demo app, loginResultReceiver later answers
                // that callback.
                boolean goWiFi = false;
                SPWiFiCompatActivity compatActivity = mCurActivity.get();
                if (compatActivity == null || compatActivity.isFinishing()) {
                    Toast.makeText(activity, "系统资源不足，无法登录", Toast.LENGTH_LONG).show();
                } else {
                    compatActivity.setLoginCallback(callback);
                    compatActivity.startLogin(false);
                    goWiFi = true;
                }
                return goWiFi;
            }
        });
        registerWalletCallbacks();
    }

    /**
     * Dispatches on the launch action. An action that matches none of the branches starts nothing,
     * and the activity stays open with its layout.
     */
    private void handleLaunchIntent() {
        String action = getIntent().getAction();
        String ext = getIntent().getStringExtra("ext");
        Logger2.debug("SPWiFiCompatActivity action:" + action);
        Logger2.debug("SPWiFiCompatActivity ext:" + ext);
        if (AppConstants.payHostHomeAction.equalsIgnoreCase(action)
                || AppConstants.hostHomeAction.equalsIgnoreCase(action)) {
            //钱包首页
            WalletApi.openWalletHome(this, 101);
        } else if (PayActions.OPENSDK_SEND_PAY_REQ_ACTION.equalsIgnoreCase(action)
                || PayActions.OPENSDK_SEND_PAY_REQ_H5_ACTION.equals(action)
                || "from_deep_link".equals(PayEntryHelper.getEntrySource(getIntent()))
                || PayActions.SEND_PAY_REQ_ACTION.equals(getIntent().getAction())
                || PayActions.AUTH_PAY_ACTION.equals(getIntent().getAction())
                || PayActions.IN_APP_PAY_ACTION.equals(getIntent().getAction())) {
            //OpensdkStartPay
            if (!DeviceInfo2.getInstance().isDebugMode()) {
                // Outside debug mode the request is not handled here. It is handed to the main app
                // through routeToMainApp, which also finishes this activity.
                routeToMainApp();
            } else {
                // parse the pay fee intent
                parsePayIntent(this, getIntent());
                // 如果已经登录，直接发送preOrder;若果未登录，跳入手机钱包登录页面：预支付->发送交易；
                if (!isLoggedIn()) {
                    // Not logged in: the parsed order stays in preOrder, and the payment resumes
                    // from the 102 branch of onActivityResult after login.
                    startLogin(true);
                } else {
                    // A logged-in run with no parsed order goes no further.
                    if (preOrder != null) {
                        if (!WalletApi.startPreOrderPay(SPWiFiCompatActivity.this, preOrder, new ResultCallback() {
                            @Override
                            public void onResult(int status, String msg, Map<String, Object> params) {
                                // A sub_code of 10006 in the result params restarts login for a
                                // result instead of reporting, so the order is retried through the
                                // 102 branch. Any other result is dispatched to the caller and the
                                // activity closes.
                                String subcode = "10006";
                                if (params != null && subcode.equals(params.get("sub_code"))) {
                                    startLogin(true);
                                } else {
                                    dispatchPayResult(SPWiFiCompatActivity.this, getPayChannel2(), status, msg, params, preOrder.getmPackage(), preOrder.getScheme(), getH5CallbackName(), preOrder.getPayResult());
                                    SPWiFiCompatActivity.this.finish();
                                }
                            }
                        })) {
                            SPWiFiCompatActivity.this.finish();
                        }
                    }
                }
            }
        } else if (PayActions.AUTO_SIGN_PAY_ACTION.equalsIgnoreCase(action)) {
            // The URL comes from the wb_url field of the ext JSON when ext is present, where an
            // absent field gives an empty string through optString. Without ext it comes from the
            // wb_url extra. Malformed JSON closes the activity without opening anything.
            if (!TextUtils.isEmpty(ext)) {
                try {
                    JSONObject extObj = new JSONObject(ext);
                    url = extObj.optString("wb_url");
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                    return;
                }
            } else {
                url = getIntent().getStringExtra("wb_url");
            }
            SPBrowserParams params = new SPBrowserParams();
            params.setNeedLogin(true);
            params.setHide_Navigation(true);
            params.setUrl(url);
            params.setFromType("FROM_TYPE_AUTOSIGN");
            // Request code 18888 makes onActivityResult close this activity when the browser
            // returns.
            WalletApi.openBrowser(SPWiFiCompatActivity.this, 18888, params);
        } else if (PayActions.SEND_FACE_LIVE_H5_ACTION.equalsIgnoreCase(action)) {
            // Channel 6 sends the outcome through sendWifiBrowser2 in dispatchPayResult, with the
            // activeFn value from ext as the callback name.
            payChannel = 6;
            try {
                JSONObject jsonObject = new JSONObject(ext);
                String bioassayTicket = jsonObject.optString("bioassayTicket");
                final String callbackName = jsonObject.optString("activeFn");
                Logger2.debug("SPWiFiCompatActivity ticket present:" + !TextUtils.isEmpty(bioassayTicket));
                Logger2.debug("SPWiFiCompatActivity callback:" + callbackName);
                Logger2.debug("SPWiFiCompatActivity getPayChannel():" + getPayChannel2());
                WalletApi.startLoginOrder(this, bioassayTicket, new ResultCallback() {
                    @Override
                    public void onResult(int status, String msg, Map<String, Object> params) {
                        // params is passed as null, and the package and pay result as empty
                        // strings, so only the status, message and callback name reach the H5
                        // side.
                        dispatchPayResult(SPWiFiCompatActivity.this, getPayChannel2(), status, msg, null, "", null, callbackName, "");
                        SPWiFiCompatActivity.this.finish();
                    }
                });
            } catch (JSONException e) {
                // An ext that is not valid JSON closes the activity.
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Registers the host and device providers with WalletApi. The providers that read the host
     * server check WkApplication.getInstance() first and fall back when it is absent.
     */
    private static void registerWalletCallbacks() {
        WalletApi.registerHostInterface(new HostInterface() {
            @Override
            public String getSessionId() {
                // The server's getMapProvider() value serves as the session id.
                return WkApplication.getInstance() != null ? WkApplication.getServer().getMapProvider() : null;
            }

            @Override
            public void dispatchMessage(Message obj) {
                if (WkApplication.getInstance() != null) {
                    WkApplication.getObsever().dispatch(obj);
                }
            }

            @Override
            public boolean hasFeature(String s) {
                // A feature is on only when the TaiChi value for the key is B, compared ignoring
                // case. An unset key falls back to A and so reads as off.
                String aB = TaiChiApi.getString(s, "A");
                return "B".equalsIgnoreCase(aB);
            }

            @Override
            public boolean isDebugMode() {
                return PackageChecker.isDemoApp() || WkSettings.isAgree();
            }

            @Override
            public Object getExtra(String s) {
                return null;
            }

            @Override
            public boolean handleDeepLink(Context context, String s) {
                // Opens the link in this app's own browser action. NEW_TASK is added because the
                // given context need not be an activity. A failure to start is logged, and true is
                // returned either way.
                Intent intent = new Intent("wifi.intent.action.BROWSER", Uri.parse(s));
                intent.setPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("browser_sourceID", "qianbao");

                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger2.e("Exception", e);
                }
                return true;
            }

            @Override
            public boolean isSandbox() {
                // Any Error raised by WkChildMode, such as a linkage error when the class is
                // unavailable, is swallowed and treated as not sandboxed.
                try {
                    return WkChildMode.isEnable();
                } catch (Error e) {

                }
                return false;
            }
        });
        // Each device value is null in the demo app or when the application instance is missing.
        // The values come from the host server as noted per method and do not follow the interface
        // method names.
        WalletApi.registerDeviceInfoProvider(new DeviceInfoProvider() {
            @Override
            public String getSimSerial() {
                // Supplies the server's getIMEI() value.
                String imei = null;
                if (!PackageChecker.isDemoApp() && WkApplication.getInstance() != null) {
                    WkServer server = WkApplication.getServer();
                    if (server != null) {
                        imei = server.getIMEI();
                    }
                }
                return imei;
            }

            @Override
            public String getDeviceModel() {
                // Supplies the server's getIMSI() value.
                String imsi = null;
                if (!PackageChecker.isDemoApp() && WkApplication.getInstance() != null) {
                    WkServer server = WkApplication.getServer();
                    if (server != null) {
                        imsi = server.getIMSI();
                    }
                }
                return imsi;
            }

            @Override
            public String getScreenSize() {
                // Supplies the server's getDHID() value.
                String dhid = null;
                if (!PackageChecker.isDemoApp() && WkApplication.getInstance() != null) {
                    WkServer server = WkApplication.getServer();
                    if (server != null) {
                        dhid = server.getDHID();
                    }
                }
                return dhid;
            }

            @Override
            public String getDeviceId() {
                // Supplies the server's getAndroidId() value.
                String androidId = null;
                if (!PackageChecker.isDemoApp() && WkApplication.getInstance() != null) {
                    WkServer server = WkApplication.getServer();
                    if (server != null) {
                        androidId = server.getAndroidId();
                    }
                }
                return androidId;
            }

            @Override
            public String getMacAddress() {
                // An empty local MAC string is returned as null.
                return !PackageChecker.isDemoApp() && WkApplication.getInstance() != null
                        && WkApplication.getServer() != null
                        && !TextUtils.isEmpty(WkApplication.getServer().getLocalMac())
                        ? WkApplication.getServer().getLocalMac() : null;
            }

            @Override
            public String getAppVersion() {
                // Supplies the server's getLongitude() value.
                String mLongitude = null;
                if (!PackageChecker.isDemoApp() && WkApplication.getInstance() != null) {
                    mLongitude = WkApplication.getServer().getLongitude();
                }
                return mLongitude;
            }

            @Override
            public String getOsVersion() {
                // Supplies the server's getLatitude() value.
                String mLatitude = null;
                if (!PackageChecker.isDemoApp() && WkApplication.getInstance() != null) {
                    mLatitude = WkApplication.getServer().getLatitude();
                }
                return mLatitude;
            }

            @Override
            public String getNetworkType() {
                // Supplies the server's getOneId() value.
                String oneId = null;
                if (!PackageChecker.isDemoApp() && WkApplication.getInstance() != null) {
                    WkServer server = WkApplication.getServer();
                    if (server != null) {
                        oneId = server.getOneId();
                    }
                }
                return oneId;
            }

            @Override
            public String getChannelId() {
                String channelId = null;
                if (!PackageChecker.isDemoApp() && WkApplication.getInstance() != null) {
                    channelId = WkApplication.getServer().getChannelID();
                }
                return channelId;
            }
        });
    }

    /**
     * 是否登录
     *
     * @return boolean
     */
    private boolean isLoggedIn() {
        // Logged in means both a user id and a token are non-empty. The demo app reads both from
        // the global store; otherwise the id comes from the server and the token from WkSettings.
        String uhid = null;
        String userToken = null;
        if (PackageChecker.isDemoApp()) {
            uhid = StoreFactory.globalStore().get("KEY_USER_UHID");
            userToken = StoreFactory.globalStore().get("KEY_USER_OUTTOKEN");
        } else {
            if (WkApplication.getInstance() != null) {
                WkServer server = WkApplication.getServer();
                if (server != null) {
                    uhid = server.getUHID();
                }
            }
            userToken = WkSettings.getUserToken(this);
        }
        return !TextUtils.isEmpty(uhid) && !TextUtils.isEmpty(userToken) ? true : false;

    }

    /**
     * Opens the login screen within this app's package. The demo app registers loginResultReceiver
     * to learn the outcome; otherwise msgHandler is added as an application listener and the
     * intent carries the host login extras. With forResult set, the result returns under request
     * code 102.
     */
    public void startLogin(boolean forResult) {
        Intent intent = new Intent("wifi.intent.action.ADD_ACCOUNT_MAIN");
        intent.setPackage(this.getPackageName());
        if (PackageChecker.isDemoApp()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(loginResultReceiver, new IntentFilter("ACTION_DEMO_LOGIN_RESULT"));
        } else {
            if (WkApplication.getInstance() != null) {
                WkApplication.addListener(msgHandler);
            }
            intent.putExtra("srcReq", "2");
            intent.putExtra("login_result", true);
            intent.putExtra("fromSource", "app_wallet");
        }
        if (forResult) {
            startActivityForResult(intent, 102);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Router to WIFI main app
     */
    private void routeToMainApp() {
        // Wraps the pay request in an inner intent, stores it as the sdkintent extra of this
        // package's launch intent, starts that intent and finishes. The parsed request goes under
        // param: a merged CashierRequest for the SDK action, a pre-order from ext for H5, and one
        // from the URI for deep links. Any other pay action leaves wifiIntent null and only
        // finishes.
        if (getIntent() != null) {
            Logger2.log("COMMON_TAG", String.format("routerWifiMainActivity()"));
            Intent wifiIntent = null;
            Bundle extras = new Bundle();
            if (PayActions.OPENSDK_SEND_PAY_REQ_ACTION.equalsIgnoreCase(getIntent().getAction())) {
                Logger2.log("COMMON_TAG", String.format("routerWifiMainActivity() NEW_PAY_ACTION"));
                // new mode for pay fee
                // NEW_PAY_ACTION intent
                wifiIntent = new Intent(getIntent().getAction());
                // Only the SDK inner intent is limited to this package.
                wifiIntent.setPackage(this.getPackageName());
                extras.putSerializable("param", PayEntryHelper.mergeCashierRequest(getIntent()));
            } else if (PayActions.OPENSDK_SEND_PAY_REQ_H5_ACTION.equalsIgnoreCase(getIntent().getAction())) {
                Logger2.log("COMMON_TAG", String.format("routerWifiMainActivity() NEW_PAY_H5_ACTION"));
                wifiIntent = new Intent(getIntent().getAction());
                extras.putSerializable("param", PayEntryHelper.parseExtPreOrder(getIntent()));
            }
            else if ("from_deep_link".equals(PayEntryHelper.getEntrySource(getIntent()))) {
                Logger2.log("COMMON_TAG", String.format("routerWifiMainActivity() FROM_DEEP_LINK"));
                wifiIntent = new Intent("from_deep_link");
                extras.putSerializable("param", PayEntryHelper.parseUriPreOrder(getIntent()));
            }
            if (wifiIntent == null) {
                finish();
                return;
            }
            wifiIntent.putExtras(extras);
            Intent intent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            intent.putExtra("sdkintent", wifiIntent);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Fills preOrder and payChannel from the launch intent: 0 for SDK requests, 1 for H5 (which
     * also takes the callback name), and 2 for deep links. Any other intent leaves both unchanged.
     * Action matching here is case-sensitive.
     */
    private void parsePayIntent(Context mContext, Intent intent) {
        if (intent != null) {
            if (PayActions.OPENSDK_SEND_PAY_REQ_ACTION.equals(intent.getAction())) {
                PreOrderRespone preOrderRespone = (PreOrderRespone) intent.getExtras().getSerializable("param");
                CashierRequest cashierRequest = (CashierRequest) intent.getExtras().getSerializable("request");

                // Request fields override the order. Scheme, package, red-packet flag and
                // timestamp are always copied; sign, ext and mext only when non-empty, so an empty
                // value in the request keeps the order's own.
                if (cashierRequest != null) {
                    preOrderRespone.setScheme(cashierRequest.getScheme());
                    preOrderRespone.setmPackage(cashierRequest.getmPackage());
                    preOrderRespone.setIsRedpacket(cashierRequest.getIsRedpacket());
                    preOrderRespone.setTimestamp(cashierRequest.getTimestamp());

                    if (!TextUtils.isEmpty(cashierRequest.getSign())) {
                        preOrderRespone.setSign(cashierRequest.getSign());
                    }
                    if (!TextUtils.isEmpty(cashierRequest.getExt())) {
                        preOrderRespone.setExt(cashierRequest.getExt());
                    }
                    if (!TextUtils.isEmpty(cashierRequest.getMext())) {
                        preOrderRespone.setMext(cashierRequest.getMext());
                    }
                }
                payChannel = 0;
                preOrder = preOrderRespone;
            } else if (PayActions.OPENSDK_SEND_PAY_REQ_H5_ACTION.equals(intent.getAction())) {
                payChannel = 1;
                PreOrderRespone preOrderTemp = PayEntryHelper.parseExtPreOrder(intent);
                setH5CallbackName(intent.getStringExtra("callback"));
                preOrder = preOrderTemp;
            } else if ("from_deep_link".equals(PayEntryHelper.getEntrySource(intent))) {
                payChannel = 2;
                preOrder = PayEntryHelper.parseUriPreOrder(intent);
            }
        }
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * 支付通道
     */
    public int getPayChannel2() {
        // This file sets 0, 1 and 2 in parsePayIntent and 6 for face-live; dispatchPayResult also
        // accepts 3, 4 and 5.
        return payChannel;
    }

    public String getH5CallbackName() {
        return h5CallbackName;
    }

    public void setH5CallbackName(String h5CallbackName) {
        this.h5CallbackName = h5CallbackName;
    }

    /**
     * 分发支付结果
     */
    private void dispatchPayResult(Context context, int payChannel2, int status, String msg, Map<String, Object> params, String towPkg, String towScheme, String h5CallbackName, String payResult) {
        // old
        if (0 == payChannel2
                || 4 == payChannel2
                || 5 == payChannel2) {
            Logger2.log("COMMON_TAG", "action 拉起支付");
            // Channels 0, 4 and 5 reply to the calling app through its package and scheme.
            PayRouter.sendOldVersion2(context, status, msg, (Map) params, towPkg, towScheme, payChannel2);
        }
        // h5
        else if (1 == payChannel2 || 3 == payChannel2 || 6 == payChannel2) {
            // Channels 1, 3 and 6 reply to the H5 page through the named callback.
            PayRouter.sendWifiBrowser2(status, msg, params, h5CallbackName);
        }
        // deeplink
        else if (2 == payChannel2) {
            // Channel 2 replies to the deep link with the order's pay result. Any other channel
            // value sends nothing.
            PayRouter.callBackDeepLink(context, status, msg, payResult);
        }
    }
}
