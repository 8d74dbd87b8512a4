package com.qx.wuji.apps.core;

/** Settings for a page's web view. */
public class WebViewSettings {
}
