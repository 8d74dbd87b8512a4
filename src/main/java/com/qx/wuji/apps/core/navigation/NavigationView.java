/*
 * A page view for navigation whose URL loads carry the headers set on it. Error view calls hide or
 * show the web view, and attaching adds it to the given parent.
 */
package com.qx.wuji.apps.core.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qx.wuji.apps.core.page.PageView;
import com.qx.wuji.apps.host.view.WebViewPresenter;
import com.qx.wuji.apps.host.view.WebViewWrapper;

import java.util.HashMap;
import java.util.Map;

/** The navigation page: a page view whose requests carry the headers set on it. */
public class NavigationView extends PageView implements WebViewWrapper<WebViewPresenter> {
    private final Map<String, String> headers = new HashMap<>();

    public NavigationView(Context context) {
        super(context);
    }

    @Override
    public void setRefreshEnabled(boolean enable) {
    }

    @Override
    public void setHeaderValue(String key, String value) {
        // Setting a key again replaces its value. Every later load sends all the stored headers.
        headers.put(key, value);
    }

    @Override
    public void loadUrl(String url) {
        // Sends the current headers with the URL. A header set after this call applies only to
        // later loads.
        webView.loadUrl(url, headers);
    }

    @Override
    public void attachToParent(ViewGroup parentView) {
        parentView.addView(webView);
    }

    @Override
    public void showErrorView() {
        // INVISIBLE hides the web view but keeps its space in the layout.
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideErrorView() {
        webView.setVisibility(View.VISIBLE);
    }
}
