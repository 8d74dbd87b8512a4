/*
 * Wraps one platform web view as an app page. The attach methods put it in a container, and
 * loading, reload, pause, resume, scale, URL, title and user agent all go straight to that web
 * view. The setters only store the app info, callbacks, settings and activity in protected fields
 * for subclasses to read. An action goes first to interceptAction and then to handleAction. Both
 * return false here, so a subclass overrides them to take actions. Once destroy has run,
 * isDestroyed reports true and the web view must not be used again.
 */
package com.qx.wuji.apps.core.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qx.wuji.apps.component.titlebar.TitleBar;
import com.qx.wuji.apps.core.WebViewSettings;
import com.qx.wuji.apps.core.container.PullToRefreshBaseWebView;
import com.qx.wuji.apps.core.frame.WebContainer;
import com.qx.wuji.apps.core.listener.EventCallback;
import com.qx.wuji.apps.core.listener.PageListener;
import com.qx.wuji.apps.core.listener.TouchListener;
import com.qx.wuji.apps.event.dispatcher.EventDispatcher;
import com.qx.wuji.apps.host.view.WebViewController;
import com.qx.wuji.apps.host.view.WebViewExtended;
import com.qx.wuji.apps.host.view.WebViewPresenter;
import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.apps.scheme.actions.page.PageAction;

import java.util.ArrayList;
import java.util.List;

/** An app's page: one web view; it handles no page action itself and has no title bar or plug-in view. */
public class PageView implements WebViewController<WebViewPresenter>, WebContainer {
    /**
     * The single web view that every forwarding method uses. It is created in the constructor with
     * the given context, so it exists before any attach call.
     */
    protected final WebView webView;
    /**
     * Listeners are kept in the order they were added. A listener added twice is held twice, and
     * removePageListener drops only the first match.
     */
    protected final List<PageListener> pageListeners = new ArrayList<>();
    protected AppInfo appInfo;
    protected EventCallback eventCallback;
    protected TouchListener touchListener;
    protected WebViewSettings settings;
    protected Activity activity;
    /**
     * Holds the last value passed to setOrientation and is 0 until that is called.
     */
    private int orientation;
    /**
     * Only destroy sets this, and nothing clears it.
     */
    private boolean destroyed;

    public PageView(Context context) {
        webView = new WebView(context);
    }

    @Override
    public void attachView(ViewGroup parentView, View childView) {
        // Adds the given child to the given parent; this page's own web view takes no part.
        parentView.addView(childView);
    }

    @Override
    public void attachToFrame(FrameLayout container, EventDispatcher dispatcher) {
        // The dispatcher is not used here. Only the web view is added, and adding it while it
        // already has a parent throws, as for any platform view.
        container.addView(webView);
    }

    @Override
    public void setAppInfo(AppInfo appParams) {
        appInfo = appParams;
    }

    @Override
    public void setEventCallback(EventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    @Override
    public void setTouchListener(TouchListener onTouchListener) {
        touchListener = onTouchListener;
    }

    @Override
    public boolean handleAction(PageAction action) {
        return false;
    }

    @Override
    public boolean dispatchAction(PageAction action) {
        // The || short-circuits, so handleAction runs only when interceptAction returns false. A
        // subclass that intercepts an action keeps it from ever reaching handleAction.
        return interceptAction(action) || handleAction(action);
    }

    @Override
    public boolean interceptAction(PageAction action) {
        return false;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public boolean isOrientationSupported(int orientation) {
        // Only an exact match counts. After setOrientation(1), isOrientationSupported(1) is true
        // and every other value is false.
        return this.orientation == orientation;
    }

    @Override
    public boolean isLoading() {
        // Web view progress runs from 0 to 100, so a page at 80 counts as loading and one at 100
        // as done.
        return webView.getProgress() < 100;
    }

    @Override
    public PullToRefreshBaseWebView getRefreshView() {
        return null;
    }

    @Override
    public WebViewExtended getPluginView() {
        return null;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public TitleBar getTitleBar() {
        return null;
    }

    @Override
    public double getScale() {
        return webView.getScale();
    }

    @Override
    public void addPageListener(PageListener listener) {
        pageListeners.add(listener);
    }

    @Override
    public void removePageListener(PageListener listener) {
        pageListeners.remove(listener);
    }

    @Override
    public void setWebSettings(WebViewSettings settings) {
        this.settings = settings;
    }

    @Override
    public void destroy() {
        // The flag is set here so callers can check isDestroyed before calling loadUrl or reload
        // on a web view that has been torn down.
        destroyed = true;
        webView.destroy();
    }

    @Override
    public String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    @Override
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public WebViewPresenter getPresenter() {
        return null;
    }

    @Override
    public String getCurrentUrl() {
        return webView.getUrl();
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }
}
