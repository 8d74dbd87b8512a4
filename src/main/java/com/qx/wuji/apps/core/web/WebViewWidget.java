package com.qx.wuji.apps.core.web;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web view with its clients; going back goes through the widget, also when the web view itself is asked to. */
public class WebViewWidget {
    protected final HookWebView webView;
    protected PageHandler pageHandler;
    protected boolean nativeMode;

    public WebViewWidget(Context context) {
        webView = new HookWebView(context);
    }

    public void bindWebViewClient(WebClient client) {
        webView.setWebViewClient(client);
    }

    public void bindWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void goBack() {
        webView.back();
    }

    public static class WebClient extends WebViewClient {
    }

    /** The page that the widget shows: it may take urls and going back, and gets the title. */
    public interface PageHandler {
        void goBack();

        boolean interceptUrl(String url);

        void onTitleReceived(String title);
    }

    public static class HookWebView extends WebView {
        private WebViewWidget hookHandler;

        public HookWebView(Context context) {
            super(context);
        }

        public void setOnWebViewHookHandler(WebViewWidget handler) {
            hookHandler = handler;
        }

        @Override
        public void goBack() {
            if (hookHandler != null) {
                hookHandler.goBack();
            } else {
                back();
            }
        }

        void back() {
            super.goBack();
        }
    }
}
