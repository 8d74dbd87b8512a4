/*
 * Shows a WebView with the bundled H5 cashier page and injects the pay parameters into it by
 * JavaScript once the page starts. WeChat and Alipay payment URLs are sent to external apps, and
 * every other URL is reloaded with a Referer header. Lifecycle events and results are reported
 * through XPayH5.notifyPayResult. XPayJsBridge, exposed to the page as xpaySdk, re-enters this
 * activity with flag extras that onNewIntent handles (continue, reload, wallet result).
 */
package com.zennora.open.xpay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SwanWebViewActivity extends Activity {

    private WebView webView;
    /**
     * Set on every finished page: false on the result page and true elsewhere. The back key closes
     * the activity only when it is true.
     */
    private boolean exitOnBack;
    /**
     * URL of the page whose title marked it unreachable; reloaded when an intent carries
     * xpay_h5_reload.
     */
    private String lastUrl;
    /**
     * JSON order text from the starting intent. It is injected into the page and parsed in
     * onNewIntent for payBizData.out_trade_id.
     */
    private String payParam;
    private String brandModel;
    /**
     * Inserted into JavaScript without quotes, so it must already be a valid script expression,
     * such as a number.
     */
    private String payRouter;
    private String payWay;
    /**
     * Silent mode: the native side starts the payment, and failures close the activity instead of
     * navigating back.
     */
    private boolean silent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status 2 marks lifecycle events, sent alongside the real pay results.
        XPayH5.getInstance().notifyPayResult(2, "onCreate");
        webView = new WebView(SwanWebViewActivity.this);
        setContentView(webView);
        brandModel = DeviceInfo2.getBrandModel(SwanWebViewActivity.this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Appends " xpay-sdk" to the default user agent so pages can tell they run inside this
        // SDK.
        String userAgentString = webView.getSettings().getUserAgentString() + " xpay-sdk";
        webView.getSettings().setUserAgentString(userAgentString);
        // Removes JavaScript bridges that some older WebView builds register by default.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        payParam = getIntent().getStringExtra("payParam");
        payRouter = getIntent().getStringExtra("payRouter");
        payWay = getIntent().getStringExtra("payWay");
        silent = getIntent().getBooleanExtra("isSilent", false);
        // Registered as window.xpaySdk; the back button injected on Alipay pages calls closeAlipay
        // through it.
        webView.addJavascriptInterface(new XPayJsBridge(SwanWebViewActivity.this), "xpaySdk");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                XPayLog.debug("onReceivedTitle: " + title + " " + view.getUrl());
                // Detects the WebView's own error page by its title in Chinese or English. It then
                // saves the URL for a later reload and shows the bundled error route.
                if (title.contains("找不到网页") || title.contains("网页无法打开") || title.contains("Webpage not available")) {
                    lastUrl = view.getUrl();
                    view.loadUrl("file:///android_asset/xpaysdk/index.html#/xpay-error");
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Android 5.0+
                    String url = request.getUrl().toString();
                    XPayLog.debug("shouldOverrideUrlLoading2: " + url);
                    // A null from resolveActivity means no app handles the scheme. Silent mode
                    // then closes, since there is no page to return to; otherwise the WebView
                    // steps back.
                    if (url.startsWith("weixin://wap/pay?")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                            // Result codes used here: 61 WeChat launched, 63 Alipay launched, -2
                            // app not installed.
                            XPayH5.getInstance().notifyPayResult(61, "拉起微信");
                        } else {
                            if (silent) {
                                finish();
                            } else {
                                webView.goBack();
                            }
                            XPayH5.getInstance().notifyPayResult(-2, "微信未安装");
                            Toast.makeText(SwanWebViewActivity.this, "微信未安装", Toast.LENGTH_SHORT).show();
                        }
                    } else if (url.startsWith("alipays://")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                            XPayH5.getInstance().notifyPayResult(63, "拉起支付宝");
                        } else {
                            if (silent) {
                                finish();
                            } else {
                                webView.goBack();
                            }
                            XPayH5.getInstance().notifyPayResult(-2, "支付宝未安装");
                            Toast.makeText(SwanWebViewActivity.this, "支付宝未安装", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Map<String, String> header = new HashMap<>();
                        // Every other URL is reloaded with a fixed Referer header.
                        header.put("Referer", "http://pay.example");
                        webView.loadUrl(url, header);
                    }
                } else {
                    XPayLog.debug("shouldOverrideUrlLoading2: won't be here!");
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                XPayLog.debug("shouldOverrideUrlLoading: " + url);
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        XPayH5.getInstance().notifyPayResult(61, "拉起微信");
                    } else {
                        if (silent) {
                            finish();
                        } else {
                            webView.goBack();
                        }
                        XPayH5.getInstance().notifyPayResult(-2, "微信未安装");
                        Toast.makeText(SwanWebViewActivity.this, "微信未安装", Toast.LENGTH_SHORT).show();
                    }
                } else if (url.startsWith("alipays://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        XPayH5.getInstance().notifyPayResult(63, "拉起支付宝");
                    } else {

                        if (silent) {
                            finish();
                        } else {
                            webView.goBack();
                        }
                        XPayH5.getInstance().notifyPayResult(-2, "支付宝未安装");
                        Toast.makeText(SwanWebViewActivity.this, "支付宝未安装", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Map<String, String> header = new HashMap<>();
                    header.put("Referer", "http://pay.example");
                    webView.loadUrl(url, header);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                XPayLog.debug("onPageFinished: " + url);
                // Reaching the result page disables closing on back, so the user cannot leave it
                // with the back key.
                if (url.contains("xpay-result-page")) {
                    exitOnBack = false;
                } else {
                    exitOnBack = true;
                }
                // On the Alipay continue and back pages, adds a back button to the first am-header
                // element. Its click calls closeAlipay, which restarts this activity to continue
                // paying.
                if (url.contains("mclient.alipay.com/h5Continue.htm") || url.contains("mclient.alipay.com/h5/back.htm")) {
                    String closeBtn = "javascript:" +
                            "var xpay_sdk_div = document.getElementById('xpay-sdk');\n" +
                            "if(xpay_sdk_div){\n" +
                            "\txpay_sdk_div.remove();\n" +
                            "}\n" +
                            "xpay_sdk_div = document.createElement('div');\n" +
                            "xpay_sdk_div.innerHTML = '<i class=\"icon icon-arrow-back\"></i><span style=\"font-size: 14px;display: inline-block;padding: 6px 0 0 26px;\">返回</span>';\n" +
                            "xpay_sdk_div.id = 'xpay-sdk';\n" +
                            "xpay_sdk_div.class='J-header-back am-header-reverse am-header-reverse-icon';\n" +
                            "xpay_sdk_div.style = 'height: 32px;" +
                            "padding: 0 10px 0 0;" +
                            "color: #d3d3d2;" +
                            "top:9px;" +
                            "left:5px;" +
                            "position:absolute';\n" +
                            "document.getElementsByClassName('am-header')[0].appendChild(xpay_sdk_div);\n" +
                            "xpay_sdk_div.onclick=function(){" +
                            "window.xpaySdk.closeAlipay()};";
                    view.loadUrl(closeBtn);
                }

            }

            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                XPayLog.debug("onPageStarted: " + url + " brand_model: " + brandModel);
                // Runs only for the bundled index page when an order was passed. It waits 500 ms,
                // then sets the debug flag and brand model before starting payment.
                if (url.equalsIgnoreCase("file:///android_asset/xpaysdk/index.html") && payParam != null) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl("javascript:setXPayDebug(" + XPayH5.getInstance().isDebugMode() + ")");
                            // brandModel is placed inside single quotes without escaping.
                            view.loadUrl("javascript:setXPayBrandModel('" + brandModel + "')");
                            if (silent) {
                                // silent pay started by the native side
                                String silentPayJs = "javascript:xPaySilent(" + JSONObject.quote(payParam) + ", function(payStatus, msg){" +
                                        "if(0===payStatus){" +
                                        "xPaySilentPayWay(" + payRouter + ", " + JSONObject.quote(payWay) + ", msg, function(status, payMsg){ " +
                                        "if(status===-1){" +
                                        "javascript:xPayCallback(-2, payMsg)" +
                                        "}})" +
                                        "}else{ javascript:xPayCallback(payStatus, msg) }" +
                                        "})";
                                XPayLog.debug(silentPayJs);
                                view.loadUrl(silentPayJs);
                            } else {
                                // regular pay driven by the H5 page
                                view.loadUrl("javascript:xPay(" + JSONObject.quote(payParam) + ")");
                            }
                        }
                    }, 500);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Load errors are only logged. Visible error handling relies on the title check in
                // onReceivedTitle.
                XPayLog.debug("onReceivedError < M: " + failingUrl + " " + description + " " + errorCode);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                XPayLog.debug("onReceivedError > M: " + request.getUrl() + " " + error.getDescription() + " " + error.getErrorCode());
            }
        });
        // Loading this page triggers the injection in onPageStarted.
        webView.loadUrl("file:///android_asset/xpaysdk/index.html");
        // Silent wallet payment shows a transparent page with translucent system bars, so the app
        // behind stays visible.
        if (silent && "wallet".equalsIgnoreCase(payWay)) {
            webView.setBackgroundColor(Color.parseColor("#00000000"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            // Every other case uses an opaque white background.
            webView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        XPayH5.getInstance().notifyPayResult(2, "onDestroy");
        // Detaches the WebView from its parent before destroying it.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeAllViews();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It closes the activity and reports 0 (cancelled) only when
        // exitOnBack is true; on the result page it does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitOnBack) {
                finish();
                XPayH5.getInstance().notifyPayResult(0, "取消支付");
            }
            return true;
        }
        // Other keys are reported as unhandled.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaults to -1 when the extra is absent, so neither wallet branch runs.
        int showWallet = intent.getIntExtra("xpay_h5_show_wallet_result", -1);
        // Value 1 passes the order's out_trade_id and the debug flag, as a quoted string, to the
        // page's xPayResult. For example, out_trade_id "A1" gives xPayResult("A1","false").
        if (1 == showWallet) {
            try {
                JSONObject orderJson = new JSONObject(payParam);
                JSONObject prepayJSON = orderJson.optJSONObject("payBizData");
                String out_trade_id = prepayJSON.optString("out_trade_id");
                String xPayResultJs = "javascript:xPayResult(" + JSONObject.quote(out_trade_id) + "," + "\""
                        + XPayH5.getInstance().isDebugMode() + "\")";
                XPayLog.debug(xPayResultJs);
                webView.loadUrl(xPayResultJs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (0 == showWallet) {
            // Value 0 is a wallet cancel: silent mode closes and reports 0; a visible page stays
            // open.
            if (silent) {
                finish();
                XPayH5.getInstance().notifyPayResult(0, "取消支付");
            }
        }
        // Continue-pay reloads the bundled page, which runs the injection in onPageStarted again.
        // Reload returns to the last unreachable URL.
        if (1 == intent.getIntExtra("xpay_h5_go_on_pay", 0)) {
            webView.loadUrl("file:///android_asset/xpaysdk/index.html");
        } else if (1 == intent.getIntExtra("xpay_h5_reload", 0)) {
            webView.loadUrl(lastUrl);
        }
    }

    @Override
    protected void onPause() {
        XPayH5.getInstance().notifyPayResult(2, "onPause");
        // Turns off the exit animation.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        XPayH5.getInstance().notifyPayResult(2, "onResume");
    }
}
