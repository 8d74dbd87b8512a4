package com.qx.wuji.apps.core.container;

/** A page's pull-to-refresh frame. */
public class PullToRefreshBaseWebView {
}
