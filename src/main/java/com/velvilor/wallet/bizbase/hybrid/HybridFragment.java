/*
 * Hosts a web page inside a wallet screen and connects it to native screens, payment, login and
 * shortcuts. onCreateView inflates the layout and initWebView wires the WebView, its bridge
 * client, chrome client, download handling and pull-to-refresh. onActivityCreated then loads the
 * URL from the fragment arguments and registers two broadcast receivers. The inner
 * HybridWebViewClient routes page navigation to native screens or an external browser, and answers
 * bridge calls through per-action handlers kept in fragment fields so the receivers can reply
 * later. Resume, background and active events are sent to the page as app actions, and onDestroy
 * unregisters the receivers before destroying the WebView.
 */
package com.velvilor.wallet.bizbase.hybrid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import com.velvilor.core.util.NetworkUtil;
import com.velvilor.browser.FileChooserClient;
import com.velvilor.browser.bridge.BridgeActions;
import com.velvilor.browser.bridge.Throttle;
import com.velvilor.browser.bridge.action.ActionNames;
import com.velvilor.browser.view.SPCustomWebView;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.AppUtils;
import com.velvilor.core.util.JsonUtils;
import com.velvilor.imageloader.ImageLoader;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.AuthCallback;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.hybrid.bridge.ActionDispatcher;
import com.velvilor.wallet.bizbase.hybrid.bridge.BridgeListener;
import com.velvilor.wallet.bizbase.hybrid.bridge.JsBridge;
import com.velvilor.wallet.bizbase.hybrid.bridge.handler.HandlerNames;
import com.velvilor.wallet.bizbase.hybrid.bridge.handler.LoginHandler;
import com.velvilor.wallet.bizbase.hybrid.bridge.handler.PayHandler;
import com.velvilor.wallet.bizbase.hybrid.bridge.handler.UserInfoHandler;
import com.velvilor.wallet.bizbase.hybrid.bridge.handler.WalletInfoHandler;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.hybrid.util.BundleBuilder;
import com.velvilor.wallet.bizbase.hybrid.util.PageRouter;
import com.velvilor.wallet.bizbase.hybrid.util.ShortcutHelper;
import com.velvilor.wallet.bizbase.hybrid.util.UrlBundles;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.pay.business.PayActions;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridFragment extends BaseFragment implements ActionDispatcher {

    /**
     * Filled from getArguments() in both initWebView and loadContent; the keys read are "url" and
     * "title".
     */
    public Bundle args;
    protected String url;
    private String title;
    /**
     * Set by onReceivedError for a listed set of error codes and cleared at the end of every
     * refreshPage call that gets past its loading and network checks.
     */
    private boolean pendingError = false;
    private SwipeRefreshLayout swipeRefresh;
    protected SPCustomWebView webView;

    /**
     * Stored by setLeftButton; when it carries an app action name, handleBack sends that action to
     * the page instead of navigating back.
     */
    private BridgeActions leftButton;

    private BridgeActions rightButton;

    /**
     * Set in loadContent just before loadUrl. Because it is set only there, every later
     * onPageStarted in this WebView reports the time since that first load.
     */
    protected long pageStartTime;

    private FileChooserClient chromeClient;

    /**
     * Handler name the page registered through setDropDownRefresh with status 1; refreshPage calls
     * it instead of reloading while customNav is true.
     */
    private String navUrl;

    /**
     * True from onPageStarted to onPageFinished; refreshPage drops pulls while it is set.
     */
    private boolean pageLoading = false;

    /**
     * Whether the page has turned pull-to-refresh on; the scroll callback re-enables the swipe
     * layout at dy == 0 only when this is true.
     */
    private boolean refreshEnabled = false;

    /**
     * Set to true by any setDropDownRefresh call whose error is neither 0 nor 1, and set back to
     * false only when refreshPage reloads after a recorded error.
     */
    protected boolean customNav = false;

    // set when the app went to the background; the page is told it became active on the next resume
    private static boolean pendingActive = false;

    /**
     * Created in initWebView; notifyResume, handleBack, handleRightAction and the receivers use
     * it, so they rely on onCreateView having run first.
     */
    private HybridWebViewClient webViewClient;

    /**
     * The four handlers are assigned inside the HybridWebViewClient constructor and kept on the
     * fragment, so PayResultReceiver and reportResult can answer the page after an asynchronous
     * result.
     */
    private WalletInfoHandler infoHandler;

    private UserInfoHandler userInfoHandler;

    private PayHandler payHandler;

    private LoginHandler loginHandler;

    /**
     * Each receiver is created at most once and registered in onActivityCreated; onDestroy
     * unregisters whichever exists.
     */
    private SystemDialogReceiver systemDialogReceiver;

    private PayResultReceiver payResultReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.wifipay_fragment_hybrid, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.wifipay_hybrid_swipe);
        webView = (SPCustomWebView) view.findViewById(R.id.wifipay_hybrid_webView);
        // Runs only after both views are found, since it configures the swipe layout as well as
        // the WebView.
        initWebView();
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The URL is read here, before loadContent, because the bridge decision below depends on
        // it.
        this.args = this.getArguments();
        if (args != null) {
            url = args.getString("url");
        }
        try {
            // SPJSBridge is exposed only on API 17 and above, and only when the starting URL
            // passes BrowserLauncher.isWhitelistedUrl; a URISyntaxException from that check is
            // printed and leaves the object unexposed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (BrowserLauncher.isWhitelistedUrl(url)) {
                    webView.addJavascriptInterface(new JsBridge(getActivity(), this), "SPJSBridge");
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Constructing this client also assigns infoHandler, userInfoHandler, payHandler and
        // loginHandler as a side effect.
        webViewClient = new HybridWebViewClient(webView);
        webView.setWebViewClient(webViewClient);

        // Kept in a field so onActivityResult can hand file chooser results back to its callbacks.
        chromeClient = new FileChooserClient(getBaseActivity());
        webView.setWebChromeClient(chromeClient);
        // Downloads are not handled in the WebView; the URL is passed to whatever activity handles
        // ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String urlStr, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(urlStr);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // Starts disabled, since refreshEnabled stays false until the page turns it on through
        // setDropDownRefresh.
        swipeRefresh.setEnabled(refreshEnabled);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPage();
            }
        });
        webView.setOnScrollChangedCallback(new SPCustomWebView.OnScrollChangedListener() {
            @Override
            public void onScrolled(int dx, int dy) {
                // Example: with refresh turned on, a scroll reporting dy = 12 disables the swipe
                // layout so the gesture scrolls the page; the next callback with dy = 0 enables it
                // again. With refresh off, dy = 0 leaves it disabled.
                if (dy == 0) {
                    if (refreshEnabled) {
                        swipeRefresh.setEnabled(true);
                    }
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The page starts loading before the receivers exist, so a broadcast arriving during that
        // window is not seen.
        loadContent();

        if (systemDialogReceiver == null) {
            systemDialogReceiver = new SystemDialogReceiver();
        }
        // Both actions are in the filter, but onReceive acts only on ACTION_CLOSE_SYSTEM_DIALOGS;
        // screen-off broadcasts reach it and are ignored.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered without export flags because these are system broadcasts.
        getActivity().registerReceiver(systemDialogReceiver, filter);

        if (payResultReceiver == null) {
            payResultReceiver = new PayResultReceiver();
        }
        // Goes through registerAppReceiver so the pay result is accepted only from this app.
        registerAppReceiver(payResultReceiver, new IntentFilter("wallet.intent.action.PAY_RESULT"));
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // API 33 (TIRAMISU) and Context.RECEIVER_NOT_EXPORTED: only broadcasts from this app are delivered;
        // below it, the manifest's signature permission that only this app holds does the same
        final int sdkTiramisu = 33;
        final int receiverNotExported = 0x4;
        if (Build.VERSION.SDK_INT >= sdkTiramisu) {
            getActivity().registerReceiver(receiver, filter, receiverNotExported);
        } else {
            getActivity().registerReceiver(receiver, filter,
                    getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void dispatch(String action, String params) {

    }

    /**
     * Controls navigation inside the WebView and implements the BridgeListener callbacks; each
     * handler created in the constructor gets this instance as its listener and calls back into
     * it.
     */
    class HybridWebViewClient extends com.velvilor.browser.BridgeWebViewClient implements BridgeListener {

        /**
         * Built with 1000L and consulted only by openPage; when tryAcquire returns false, openPage
         * does nothing and the page receives neither success nor failure.
         */
        private Throttle clickThrottle = new Throttle(1000L);

        public HybridWebViewClient(WebView webView) {
            // The default message handler passed to the base class answers with a fixed string.
            super(webView, new com.velvilor.browser.BridgeWebViewClient.MessageHandler() {
                @Override
                public void handle(Object message, com.velvilor.browser.BridgeWebViewClient.ResponseCallback callback) {
                    callback.onResponse("Response for message from ObjC!");
                }
            });

            infoHandler = new WalletInfoHandler(this);
            userInfoHandler = new UserInfoHandler(this);
            payHandler = new PayHandler(this);
            loginHandler = new LoginHandler(this);
            // Each handler is registered under its HandlerNames action so page calls reach the
            // matching callback below.
            registerHandler2(HandlerNames.WALLET_INFO_ACTION, infoHandler);
            registerHandler2(HandlerNames.USER_INFO_ACTION, userInfoHandler);
            registerHandler2(HandlerNames.PAY_ACTION, payHandler);
            registerHandler2(HandlerNames.LOGIN_ACTION, loginHandler);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (BrowserLauncher.isWhitelistedUrl(url)) {
                    Logger2.log("SDPHybrid", "shouldOverrideUrlLoading : url=" + url);
                    if (!TextUtils.isEmpty(url) && url.startsWith("sdppay://")) {
                        Class<?> targetClass = PageRouter.getActivityClass(url);
                        // An sdppay URL that PageRouter cannot map to a class falls through to
                        // super rather than returning true.
                        if (targetClass != null) {
                            Intent intent = new Intent(getBaseActivity(), targetClass);
                            Bundle bundle = BundleBuilder.buildBundle(url, null);
                            if (bundle != null) {
                                intent.putExtras(bundle);
                            }
                            startActivity(intent);
                            return true;
                        }
                    } else if (!TextUtils.isEmpty(url) && (url.startsWith("com.wifipay.action") || url.startsWith("com.openpay.action"))) {
                        // The URL string itself becomes the intent action, and setPackage limits
                        // resolution to this app.
                        Intent intent = new Intent(url);
                        intent.setPackage(getBaseActivity().getPackageName());
                        Bundle bundle = BundleBuilder.buildBundle(url, null);
                        if (bundle != null) {
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                        return true;
                    } else if (!TextUtils.isEmpty(url) && url.startsWith("common://")) {
                        Intent intent = new Intent(PayActions.AUTO_SIGN_PAY_ACTION);
                        intent.putExtra("wb_url", url);
                        intent.setPackage(getBaseActivity().getPackageName());
                        getActivity().startActivity(intent);
                        return true;
                    }
                } else if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // pageLoading and the loading view are undone in onPageFinished.
            pageLoading = true;
            getBaseActivity().showLoading();
            // Reports the milliseconds between pageStartTime and this page start.
            AnalyticsReporter.reportUrlResponseTime(getActivity(), url, (System.currentTimeMillis() - pageStartTime));
            Logger2.log("SDPHybrid", "onPageStarted : url=" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoading = false;
            getBaseActivity().hideLoadingView();
            Logger2.log("SDPHybrid", "onPageFinished : url=" + url);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            showDialog("安全提示", "该网页无法继续保持加密通讯状态,是否同意继续访问", "继续", new AlertDialog2.NegativeListener() {
                @Override
                public void onNegative() {
                    handler.cancel();
                }
            }, getString(R.string.wifipay_common_cancel), new AlertDialog2.PositiveListener() {
                @Override
                public void onPositive() {
                    handler.cancel();
                }
            }, false, null);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger2.log("SDPHybrid", "onReceivedError1 : errorCode=" + errorCode + ",description=" + description + ",failingUrl=" + failingUrl);
            // connection-level failures: the next pull-to-refresh reloads the page
            if (errorCode == -1 || errorCode == -6 || errorCode == -8 || errorCode == -2 ||
                    errorCode == -200) {
                pendingError = true;
            }
        }

        @Override
        public void setTitleHidden(int hidden, String text) {
            // Only the value 1 hides the bar; any other value shows it and sets the title unless
            // the text is empty or contains about:blank.
            if (hidden == 1) {
                getBaseActivity().setTitleBarVisibility(View.GONE);
            } else {
                getBaseActivity().setTitleBarVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(text) && !text.contains("about:blank")) {
                    getBaseActivity().setTitleName(text);
                }
            }
        }

        @Override
        public void setLeftButton(BridgeActions button) {
            // A null button or an empty type is ignored, so the previously stored button stays in
            // effect.
            if (button == null || TextUtils.isEmpty(button.getType()))
                return;
            leftButton = button;
            String type = button.getType();
            // Only an icon type changes the drawable, loaded asynchronously; a loader result that
            // is not a Bitmap is ignored. Other types are still stored for handleBack.
            if (type.equals("icon") && !TextUtils.isEmpty(button.getIcon())) {
                ImageLoader.getInstance().loadBitmap(button.getIcon(), new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Object bitmap) {
                        if (bitmap instanceof Bitmap) {
                            BitmapDrawable drawable = new BitmapDrawable((Bitmap) bitmap);
                            getBaseActivity().setTitleBackDrawable(drawable);
                        }
                    }
                });
            }
        }

        @Override
        public void setRightButton(BridgeActions button) {
            if (button == null || TextUtils.isEmpty(button.getType()))
                return;
            rightButton = button;
            String type = button.getType();
            // "text" sets the right title text directly; "icon" loads the image asynchronously;
            // any other type is only stored for handleRightAction.
            if (type.equals("text")) {
                getBaseActivity().setTitleRightText(button.getText());
            } else if (type.equals("icon") && !TextUtils.isEmpty(button.getIcon())) {
                ImageLoader.getInstance().loadBitmap(button.getIcon(), new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Object bitmap) {
                        if (bitmap instanceof Bitmap) {
                            BitmapDrawable drawable = new BitmapDrawable((Bitmap) bitmap);
                            getBaseActivity().setTitleSettingDrawable(drawable);
                        }
                    }
                });
            }
        }

        @Override
        public void setDropDownRefresh(int status, String url, int error) {
            // error picks the case: 0 stops the spinner, 1 shows it and refreshes, any other value
            // configures pull-to-refresh. Example: setDropDownRefresh(1, "reloadList", 2) sets
            // customNav, enables the swipe layout and stores navUrl "reloadList"; a later pull
            // reaches refreshPage, which calls callHandler2("reloadList").
            switch (error) {
                case 0:
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    break;
                case 1:
                    if (!swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(true);
                    }
                    refreshPage();
                    break;
                default:
                    customNav = true;
                    if (status == 1) {
                        swipeRefresh.setEnabled(true);
                        navUrl = url;
                        refreshEnabled = true;
                    } else {
                        swipeRefresh.setEnabled(false);
                        refreshEnabled = false;
                    }
                    break;
            }

        }

        @Override
        public void setToolbarVisible(boolean visible) {
            // Visibility maps onto the activity's loading view, not onto a toolbar.
            if (visible) {
                getBaseActivity().showLoading();
            } else {
                getBaseActivity().hideLoadingView();
            }
        }

        @Override
        public void showToast(String contents, int i) {
            // The duration is always Toast.LENGTH_SHORT, whatever the second argument.
            Toast.makeText(getActivity(), contents, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void showAlert(String tips, String contents, String titleLeft, String titleRight) {
            // Each button gets a listener only when its title is non-empty; pressing it returns
            // that title to the page through the storage handler with code "1".
            getBaseActivity().showDialog(tips, contents, !TextUtils.isEmpty(titleLeft) ? titleLeft : "", !TextUtils.isEmpty(titleLeft) ? new AlertDialog2.NegativeListener() {
                @Override
                public void onNegative() {
                    webViewClient.getStorageHandler().respondWithMessage("1", titleLeft);
                }
            } : null, !TextUtils.isEmpty(titleRight) ? titleRight : "", !TextUtils.isEmpty(titleRight) ? new AlertDialog2.PositiveListener() {
                @Override
                public void onPositive() {
                    webViewClient.getStorageHandler().respondWithMessage("1", titleRight);
                }
            } : null);
        }

        @Override
        public void onWalletInfo() {
            try {
                JSONObject object = new JSONObject();
                LoginResult loginResult = ServiceManager.getInstance().getAuthService().getUserInfo();
                if (loginResult != null)
                    object.put("outToken", loginResult.getOutToken());
                object.put("tokenAppId", AppInfo.getBizId());
                object.put("imei", DeviceInfo2.getInstance().getSimSerial());
                object.put("mac", DeviceInfo2.getInstance().getMacAddress());
                object.put("app_os_type", "Android");
                object.put("app_device_info", DeviceInfo2.getInstance().getScreenSize());
                object.put("os_version", android.os.Build.VERSION.RELEASE);
                object.put("app_id", AppInfo.getPlatformAppId());
                object.put("app_version_code", String.valueOf(AppUtils.getVersionCode()));
                object.put("app_version_name", AppUtils.getVersionName());
                object.put("brand", android.os.Build.BRAND);
                object.put("model", android.os.Build.MODEL);
                object.put("sourceApp", AppInfo.getAppId());
                object.put("longi", DeviceInfo2.getInstance().getAppVersion());
                object.put("lati", DeviceInfo2.getInstance().getOsVersion());
                object.put("mapSP", DeviceInfo2.getInstance().getSessionId());
                object.put("appChannel", TextUtils.isEmpty(DeviceInfo2.getInstance().getChannelId()) ?
                        "unknown" : DeviceInfo2.getInstance().getChannelId());
                object.put("sdk_version_code", 1);
                object.put("sdk_version_name", "5.0.3");
                object.put("dhId", DeviceInfo2.getInstance().getScreenSize());
                loginResult = ServiceManager.getInstance().getAuthService().getUserInfo();
                if (loginResult != null) {
                    object.put("uhId", loginResult.getUhid());
                    object.put("app_access_token", loginResult.getThirdToken());
                }
                // "1" is the success code; a JSONException while building goes to sendFailure
                // instead.
                infoHandler.respondWithData("1", object);
            } catch (JSONException e) {
                e.printStackTrace();
                infoHandler.sendFailure();
            }
        }

        @Override
        public void onUserInfo() {
            try {
                JSONObject object = new JSONObject();
                object.put("tokenAppId", AppInfo.getBizId());
                LoginResult loginResult = ServiceManager.getInstance().getAuthService().getUserInfo();
                if (loginResult != null) {
                    object.put("uhId", loginResult.getUhid());
                    object.put("outToken", loginResult.getOutToken());
                }
                object.put("sourceApp", AppInfo.getAppId());
                object.put("dhId", DeviceInfo2.getInstance().getScreenSize());
                object.put("app_device_info", DeviceInfo2.getInstance().getSimSerial());
                userInfoHandler.respondWithData("1", object);
            } catch (Exception e) {
                e.printStackTrace();
                userInfoHandler.sendFailure();
            }
        }

        @Override
        public void openPage(String url, String title, String params, boolean closeCurrent) {
            if (clickThrottle.tryAcquire()) {
                boolean success = false;
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        success = true;
                        String source = UrlBundles.appendQuery(url, params);
                        SPBrowserParams spBrowserParams = new SPBrowserParams();
                        spBrowserParams.setUrl(source);
                        if (!TextUtils.isEmpty(title)) {
                            spBrowserParams.setTitle(title);
                        }
                        Navigator.openBrowser(getBaseActivity(), spBrowserParams, 18888);
                    } else if (url.startsWith("sdppay://")) {
                        Class<?> targetClass = PageRouter.getActivityClass(url);
                        if (targetClass != null) {
                            success = true;
                            Intent intent = new Intent(getBaseActivity(), targetClass);
                            Bundle bundle = BundleBuilder.buildBundle(url, params);
                            if (bundle != null) {
                                intent.putExtras(bundle);
                            }
                            startActivity(intent);
                        }
                    } else if (!TextUtils.isEmpty(url) && (url.startsWith("com.wifipay.action") || url.startsWith("com.openpay.action"))) {
                        success = true;
                        Intent intent = new Intent(url);
                        intent.setPackage(getBaseActivity().getPackageName());
                        Bundle bundle = BundleBuilder.buildBundle(url, params);
                        if (bundle != null) {
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                    }
                }
                if (success) {
                    webViewClient.getCookieHandler().sendSuccess();
                    // closeCurrent finishes the activity only after a successful launch.
                    if (closeCurrent) {
                        getBaseActivity().finish();
                    }
                } else {
                    webViewClient.getCookieHandler().sendFailure();
                }
            }
        }

        @Override
        public void setPageIndex(int pageIndex) {
            if (getBaseActivity() != null) {
                getBaseActivity().finish();
            }
        }

        @Override
        public void pay(JSONObject params) {
            if (params != null) {
                try {
                    WalletApi.startOrderPay(getBaseActivity(), params.getString("preOrder"), true, new WalletCallbacks.ResultCallback() {
                        @Override
                        public void onResult(int retCode, String retMsg, Map<String, Object> resultMap) {
                            if (retCode == 0) {
                                payHandler.sendSuccess();
                            } else {
                                payHandler.sendFailure();
                            }
                        }
                    });
                    // Returning here keeps the final sendFailure from also firing after a payment
                    // was started.
                    return;
                } catch (Exception e) {
                    Logger2.error("SDPHybrid", new Object[]{e.getMessage()});
                }
            }
            payHandler.sendFailure();
        }

        @Override
        public void onLogin() {
            // An already logged-in user gets success at once; otherwise the reply waits for the
            // login flow's success or failure callback.
            if (!ServiceManager.getInstance().getAuthService().isLogin()) {
                ServiceManager.getInstance().getAuthService().doAppLogin((BaseActivity) getActivity(), new AuthCallback() {
                    @Override
                    public void onAuthStart() {

                    }

                    @Override
                    public void onLoginSuccess(LoginResult loginResult) {
                        reportResult(true, loginHandler);
                    }

                    @Override
                    public void onAuthFail(ErrorInfo errorInfo) {
                        reportResult(false, loginHandler);
                    }
                });
            } else {
                reportResult(true, loginHandler);
            }
        }

        @Override
        public void addShortcut(String type, String title, String icon, String param) {
            final Context context = getBaseActivity();
            // Without an icon URL the bundled logo is used synchronously; with one, the image is
            // loaded first, and if the loader yields something other than a Bitmap no reply is
            // sent.
            if (TextUtils.isEmpty(icon)) {
                Bitmap shortcutIcon = BitmapFactory.decodeResource(getResources(), R.drawable.wifipay_bill_details_logo);
                boolean result = ShortcutHelper.createShortcut(context, type, title, shortcutIcon, param);
                if (result) {
                    webViewClient.getNetworkHandler().sendSuccess();
                } else {
                    webViewClient.getNetworkHandler().sendFailure();
                }
            } else {
                ImageLoader.getInstance().loadBitmap(icon, new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Object bitmap) {
                        if (bitmap instanceof Bitmap) {
                            boolean result = ShortcutHelper.createShortcut(context, type, title, (Bitmap) bitmap, param);
                            if (result) {
                                webViewClient.getNetworkHandler().sendSuccess();
                            } else {
                                webViewClient.getNetworkHandler().sendFailure();
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Sets the title from the arguments, then loads the URL only when it is non-empty, the WebView
     * exists and the URL is whitelisted; otherwise the WebView stays empty.
     */
    private void loadContent() {
        this.args = this.getArguments();
        if (args != null) {
            title = args.getString("title");
            if (!TextUtils.isEmpty(title)) {
                getBaseActivity().setTitleName(title);
            }
            if (!TextUtils.isEmpty(url) && webView != null) {
                pageStartTime = System.currentTimeMillis();
                try {
                    if (BrowserLauncher.isWhitelistedUrl(url)) {
                        webView.loadUrl(url);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file chooser request code is handled; on API 21 and above results go to the
        // array callback, below it to the single-Uri callback.
        if (requestCode == chromeClient.getChooserRequestCode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri[] results = null;
                // Cancelling answers both callbacks with null and clears them, so the WebView can
                // open the chooser again.
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (chromeClient.getUriCallback() != null) {
                        chromeClient.getUriCallback().onReceiveValue(null);
                        chromeClient.setUriCallback(null);
                    }
                    if (chromeClient.getUriArrayCallback() != null) {
                        chromeClient.getUriArrayCallback().onReceiveValue(null);
                        chromeClient.setUriArrayCallback(null);
                    }

                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        // RESULT_OK with no array callback waiting returns without touching
                        // anything else.
                        if (chromeClient.getUriArrayCallback() == null) {
                            return;
                        }
                        String dataString = null;
                        try {
                            dataString = data.getDataString();
                        } catch (Exception e) {
                            // ignore
                        }
                        // When the returned intent carries no data string, the path stored on
                        // chromeClient is used instead, if there is one.
                        if (dataString == null && !TextUtils.isEmpty(chromeClient.getPath())) {
                            results = new Uri[]{Uri.parse(chromeClient.getPath())};
                        } else {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                    // Result codes other than OK and CANCELED reach here with results still null,
                    // so the callback gets null.
                    chromeClient.getUriArrayCallback().onReceiveValue(results);
                    chromeClient.setUriArrayCallback(null);
                }

            } else {
                if (chromeClient.getUriCallback() != null) {
                    // A null intent or any code other than RESULT_OK gives the callback null.
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                    chromeClient.getUriCallback().onReceiveValue(result);
                    chromeClient.setUriCallback(null);
                }

            }
        }
    }

    /**
     * pendingActive is static, so after the app returns from the background only the first
     * fragment to resume sends "active"; every resume then sends "resume".
     */
    protected void notifyResume() {
        if (pendingActive) {
            pendingActive = false;
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("action","active");
            webViewClient.callHandlerWithData(ActionNames.appActionName, JsonUtils.toJsonObject(params));
        }
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("action","resume");
        webViewClient.callHandlerWithData(ActionNames.appActionName, JsonUtils.toJsonObject(params));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Resumes the WebView before notifying the page, so the bridge call runs in an active
            // WebView.
            webView.onResume();
        }
        notifyResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering is skipped when the fragment is no longer attached to an activity.
        super.onDestroy();
        if (getActivity() != null) {
            if (systemDialogReceiver != null) {
                getActivity().unregisterReceiver(systemDialogReceiver);
            }
            if (payResultReceiver != null) {
                getActivity().unregisterReceiver(payResultReceiver);
            }
        }
        // The WebView is destroyed after the receivers are gone, so no broadcast can reach it
        // during teardown.
        destroyWebView();
    }

    /**
     * Order matters: a page-supplied back action wins over WebView history, and only when neither
     * applies is the activity finished with RESULT_OK.
     */
    public void handleBack() {
        if (leftButton != null && !TextUtils.isEmpty(leftButton.getAppActionName())) {
            webViewClient.callHandler2(leftButton.getAppActionName());
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    public void handleRightAction() {
        if (rightButton != null && !TextUtils.isEmpty(rightButton.getAppActionName())) {
            // Without a stored right button that has an app action name, the press does nothing.
            webViewClient.callHandler2(rightButton.getAppActionName());
        }
    }

    public void onBeforeRefresh() {

    }

    private void destroyWebView() {
        if (webView != null) {
            // Detached from its parent before destroy so the view tree no longer holds it.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            SPCustomWebView wv = webView;
            // The field is cleared before destroy so the null checks in onResume and onPause skip
            // it from now on.
            webView = null;
            wv.destroy();
        }
    }

    private void refreshPage() {
        // Pulls during a page load only stop the spinner; no reload is started.
        if (pageLoading) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }
        // With no network a toast is shown and the spinner stopped, leaving pendingError
        // unchanged.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(getBaseActivity(), getText(R.string.wifipay_home_no_net), Toast.LENGTH_SHORT).show();
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }
        onBeforeRefresh();
        if (!customNav) {
            // Without page-driven refresh, the current URL is reloaded unless it is empty or
            // about:blank, and the spinner stops right away.
            if (!TextUtils.isEmpty(webView.getUrl()) && !webView.getUrl().equals("about:blank")) {
                webView.reload();
            }
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        } else {
            // After a recorded connection error the page is reloaded natively and customNav is
            // dropped, since the page that registered navUrl may not have loaded.
            if (pendingError) {
                webView.reload();
                customNav = false;
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            } else {
                // Otherwise the page's own handler runs and the spinner keeps going until the page
                // calls setDropDownRefresh with error 0.
                if (!TextUtils.isEmpty(navUrl)) {
                    webViewClient.callHandler2(navUrl);
                }
            }
        }
        // Any recorded error is consumed by this refresh, whichever branch ran.
        pendingError = false;
    }

    private void reportResult(boolean success, LoginHandler handler) {
        // A null handler makes this a no-op.
        if (handler != null) {
            if (success) {
                handler.sendSuccess();
            } else {
                handler.sendFailure();
            }
        }
    }

    public class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores broadcasts with another action or without extras.
            if (intent == null || !TextUtils.equals(intent.getAction(), "wallet.intent.action.PAY_RESULT") || intent.getExtras() == null) {
                return;
            }
            // -10 is used when no "retcode" extra is present, and any value other than 0 is
            // reported as failure.
            int retCode = intent.getIntExtra("retcode", -10);
            String retMsg = (String) intent.getExtras().get("retmsg");
            String data = (String) intent.getExtras().get("data");
            JSONObject extData = null;
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject dataObject = new JSONObject(data);
                    // Only the "ext" object of the data JSON is passed on; unparsable data is
                    // logged and extData stays null.
                    extData = (dataObject.has("ext") && dataObject.getJSONObject("ext") != null) ? dataObject.getJSONObject("ext") : null;
                } catch (JSONException e) {
                    Logger2.error("SDPHybrid", new Object[]{e.getMessage()});
                }
            }

            if (payHandler != null) {
                // The page receives "1" for retCode 0 and "0" otherwise, together with retMsg and
                // extData.
                payHandler.respond(retCode == 0 ? "1" : "0", retMsg, extData);
            }
        }
    }

    public class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getAction();
            // Tells the page it went to the background and sets the static pendingActive so the
            // next notifyResume also sends "active".
            if (reason != null && reason.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                HashMap<String,String> params = new HashMap<String, String>();
                params.put("action","background");
                webViewClient.callHandlerWithData(ActionNames.appActionName, JsonUtils.toJsonObject(params));
                pendingActive = true;
            }
        }
    }

}
