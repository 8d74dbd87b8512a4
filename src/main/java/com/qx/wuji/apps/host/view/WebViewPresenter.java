package com.qx.wuji.apps.host.view;

/** The presenter that drives a web view. */
public interface WebViewPresenter {
}
