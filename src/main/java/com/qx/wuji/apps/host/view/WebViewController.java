/*
 * Full page-controller contract layered on WebViewCore and ScalableView. An implementation
 * attaches to a frame with an event dispatcher, receives app info, event and touch callbacks, and
 * routes PageActions. It also manages orientation and exposes its refresh view, plugin view and
 * title bar.
 */
package com.qx.wuji.apps.host.view;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qx.wuji.apps.component.titlebar.TitleBar;
import com.qx.wuji.apps.core.container.PullToRefreshBaseWebView;
import com.qx.wuji.apps.core.listener.EventCallback;
import com.qx.wuji.apps.core.listener.TouchListener;
import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.apps.event.dispatcher.EventDispatcher;
import com.qx.wuji.apps.host.spi.ScalableView;
import com.qx.wuji.apps.scheme.actions.page.PageAction;

public interface WebViewController<T extends WebViewPresenter> extends ScalableView, WebViewCore<T> {

    /**
     * 添加View 到parentView上
     *
     * @param parentView 父容器
     * @param childView  子控件
     */
    void attachView(ViewGroup parentView, View childView);

    void attachToFrame(FrameLayout container, EventDispatcher dispatcher);

    void setAppInfo(AppInfo appParams);

    void setEventCallback(EventCallback eventCallback);

    void setTouchListener(TouchListener onTouchListener);

    boolean handleAction(PageAction action);

    boolean dispatchAction(PageAction action);

    boolean interceptAction(PageAction action);

    void setOrientation(int orientation);

    /**
     * Reports whether an orientation is allowed, separately from setOrientation, which applies
     * one.
     */
    boolean isOrientationSupported(int orientation);

    boolean isLoading();

    PullToRefreshBaseWebView getRefreshView();

    WebViewExtended getPluginView();

    boolean isDestroyed();

    void reload();

    @Nullable
    TitleBar getTitleBar();
}
