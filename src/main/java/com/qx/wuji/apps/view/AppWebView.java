/*
 * Web view widget that sends URL loading, title changes and back navigation to a page handler when
 * one is set. The constructor installs a client that offers each URL first to the handler's
 * interceptUrl and then to WebViewUtils.overrideUrlLoading, plus a chrome client that forwards
 * received titles. Without a handler, goBack does nothing and URLs go only to WebViewUtils.
 */
package com.qx.wuji.apps.view;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qx.wuji.apps.core.web.WebViewUtils;
import com.qx.wuji.apps.core.web.WebViewWidget;

public class AppWebView extends WebViewWidget {
    public AppWebView(Context context) {
        super(context);
        bindWebViewClient(new UrlOverrideClient());
        bindWebChromeClient(new TitleChromeClient());

        webView.setOnWebViewHookHandler(this);
    }

    @Override
    public void loadUrl(String url) {
        // nativeMode is refreshed before every load, so a subclass overriding isNativeMode decides
        // it per URL; the base class always reports false.
        nativeMode = isNativeMode();
        super.loadUrl(url);
    }

    protected boolean isNativeMode() {
        return false;
    }

    @Override
    public void goBack() {
        if (pageHandler != null) {
            pageHandler.goBack();
        }
    }

    private class UrlOverrideClient extends WebViewWidget.WebClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // The handler is asked first, and if it intercepts, WebViewUtils is not consulted at
            // all; true from either one claims the URL.
            return (pageHandler != null && pageHandler.interceptUrl(s))
                    || WebViewUtils.overrideUrlLoading(webView.getContext(), s);
        }
    }

    class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            if (pageHandler != null) {
                pageHandler.onTitleReceived(s);
            }
        }
    }
}
