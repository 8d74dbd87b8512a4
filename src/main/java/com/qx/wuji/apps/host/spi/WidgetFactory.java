/*
 * Creates an app's per-page widgets from an Android Context. These are the web container selected
 * with frameType, the page view, the navigation bar view and the menu view. Each is typed by the
 * web view interface it must implement.
 */
package com.qx.wuji.apps.host.spi;

import android.content.Context;

import com.qx.wuji.apps.core.frame.WebContainer;
import com.qx.wuji.apps.host.view.WebViewController;
import com.qx.wuji.apps.host.view.WebViewExtended;
import com.qx.wuji.apps.host.view.WebViewWrapper;

public interface WidgetFactory {

    /**
     * 描述小程序页面容器
     *
     * @return 页面容器
     */
    WebContainer createContainer(Context context, int frameType);

    /**
     * 描述小程序页面视图
     *
     * @return 页面视图
     */
    WebViewController createPageView(Context context);

    /**
     * 描述小程序导航栏视图
     *
     * @return 导航栏视图
     */
    WebViewWrapper createNavigationView(Context context);

    /**
     * 描述小程序菜单视图
     *
     * @return 菜单视图
     */
    WebViewExtended createMenuView(Context context);

}
