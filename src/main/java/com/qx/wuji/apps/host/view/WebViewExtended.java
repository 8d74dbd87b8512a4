package com.qx.wuji.apps.host.view;

import android.support.annotation.Nullable;

import com.qx.wuji.apps.scheme.actions.page.PageAction;

/**
 * A WebViewController that can also expose its current action handler, which may be null.
 */
public interface WebViewExtended<T extends WebViewPresenter> extends WebViewController<T> {

    /**
     * 获取webView当前页面的ActionHandler
     *
     * @return the action handler, or null if there is none
     */
    @Nullable
    PageAction getActionHandler();
}
