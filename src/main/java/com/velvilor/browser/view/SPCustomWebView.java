/*
 * Sets up a WebView for page display when it is built, and adds hooks around loading and
 * scrolling. Each constructor calls init, which turns on JavaScript, zoom without the built-in
 * controls, wide viewport and DOM storage, adds a user agent suffix and removes three named
 * JavaScript interfaces. The one-argument loadUrl and loadDataWithBaseURL call syncCookies before
 * loading. Scroll offsets go to an optional listener set through setOnScrollChangedCallback.
 */
package com.velvilor.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;

public class SPCustomWebView extends WebView {

    /**
     * Null until setOnScrollChangedCallback is called, and onScrollChanged skips the callback
     * while it is null.
     */
    private OnScrollChangedListener scrollListener;

    public SPCustomWebView(Context context) {
        super(context);
        init();
    }

    public SPCustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SPCustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Called once by each constructor, after the super constructor has run, so getSettings is
     * ready to use.
     */
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        settings.setDefaultFontSize(18);
        settings.setDefaultTextEncodingName("utf-8");
        // The suffix is appended to the current agent string rather than replacing it, so a
        // default string "X" becomes "X SDPWebView".
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent + " " + "SDPWebView");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Remove built-in JavaScript interfaces that could be abused by page scripts
        try {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Passes the extra headers straight through, without the syncCookies call made by the
        // one-argument overload.
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadUrl(String url) {
        // A null url is ignored: neither the cookie sync nor the load runs.
        if (null != url) {
            syncCookies();
            super.loadUrl(url);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new left and top offsets reach the listener, and the old ones are dropped.
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t);
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops the callbacks.
     */
    public void setOnScrollChangedCallback(final OnScrollChangedListener callback) {
        this.scrollListener = callback;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Cookies are synced before the HTML data loads, as in loadUrl(String).
        syncCookies();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Public so callers can also sync whenever they need to. CookieSyncManager.getInstance needs
     * an instance that already exists, so createInstance runs before the final sync.
     */
    public void syncCookies() {
        CookieSyncManager.createInstance(getContext().getApplicationContext());
        CookieManager.getInstance();
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().sync();
    }


    /**
     * Receives the new horizontal and vertical scroll offsets after each scroll change.
     */
    public interface OnScrollChangedListener {
        void onScrolled(int l, int t);
    }
}
