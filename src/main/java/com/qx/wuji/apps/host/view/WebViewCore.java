/*
 * Basic web view contract with a presenter type T. Page listeners are added and removed, settings
 * and an activity are attached, URLs are loaded, and pause, resume and destroy are driven
 * alongside Lifecycle. The current URL, title and user agent can be read back.
 */
package com.qx.wuji.apps.host.view;

import android.app.Activity;

import com.qx.wuji.apps.core.WebViewSettings;
import com.qx.wuji.apps.core.listener.PageListener;
import com.qx.wuji.base.Lifecycle;

public interface WebViewCore<T extends WebViewPresenter> extends Lifecycle {
    void addPageListener(PageListener listener);

    void removePageListener(PageListener listener);

    /**
     * Set WebViewSettings
     *
     * @param settings {@link WebViewSettings}
     */
    void setWebSettings(WebViewSettings settings);

    void destroy();

    String getUserAgent();

    void attachActivity(Activity activity);

    void loadUrl(String url);

    void onPause();

    void onResume();

    /**
     * Returns the presenter typed by T, the same type parameter used by WebViewController and
     * WebViewWrapper.
     */
    T getPresenter();

    /**
     * 获取WebViewController当前页面的url
     *
     */
    String getCurrentUrl();

    /**
     * 获取WebViewController当前页面的网页标题
     *
     */
    String getTitle();
}
