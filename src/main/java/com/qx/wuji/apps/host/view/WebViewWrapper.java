/*
 * Web view core that attaches to a parent ViewGroup, toggles pull-to-refresh and an error view,
 * and sets header values.
 */
package com.qx.wuji.apps.host.view;

import android.view.ViewGroup;

public interface WebViewWrapper<T extends WebViewPresenter> extends WebViewCore<T> {

    void setRefreshEnabled(boolean enable);

    void setHeaderValue(String key, String value);

    void attachToParent(ViewGroup parentView);

    void showErrorView();

    void hideErrorView();
}
