/*
 * Joins the raw WebViewCore contract with WebContainer in one type.
 */
package com.qx.wuji.apps.host.view;

import com.qx.wuji.apps.core.frame.WebContainer;

public interface WebViewHost extends WebViewCore, WebContainer {}
