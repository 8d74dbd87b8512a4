/*
 * Shows or hides the loading view on the current page when that page holds a LoadingPage. Both
 * calls walk from the game activity to its page manager, then to the current page and its
 * LoadingPage. A missing page manager or a page that is not a LoadingPage.Holder is reported as a
 * failure. Any other outcome reports success.
 */
package com.qx.wuji.games.action.ui;

import android.text.TextUtils;
import android.view.View;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.core.page.Page;
import com.qx.wuji.apps.core.page.PageManager;
import com.qx.wuji.apps.res.widget.loading.LoadingPage;
import com.qx.wuji.apps.res.widget.loadingview.LoadingView;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

/**
 * 游戏类的loading相关api
 * 目前是使用apps的loading图
 */
public class LoadingAction implements CocosGameHandle.GameWujiLoadingListener {

    @Override
    public void showLoading(CocosGameHandle.GameWujiLoadingHandle handle, String textMsg, boolean show) {
        WujiAppActivity activity = GameCoreRuntime.getInstance().getActivity();
        PageManager pageManager  = activity.getPageManager();
        if (pageManager == null) {
            handle.showLoadingFail();
            return;
        }
        Page currentPage = pageManager.getCurrentPage();
        if (!(currentPage instanceof LoadingPage.Holder)) {
            handle.showLoadingFail();
            return;
        }
        LoadingPage loadingPage = ((LoadingPage.Holder) currentPage).getLoadingPage();
        if (loadingPage == null) {
            handle.showLoadingFail();
            return;
        }
        View root = loadingPage.getView();
        LoadingView loadingView;
        // An existing LoadingView is reused, and otherwise a new one replaces the page's view, so
        // the message can always be set on it.
        if (root instanceof LoadingView) {
            loadingView = (LoadingView) root;
        } else {
            loadingView = new LoadingView(activity);
            loadingPage.setView(loadingView);
        }
        // An empty message leaves whatever text the view already shows.
        if (!TextUtils.isEmpty(textMsg)) {
            loadingView.setMsg(textMsg);
        }
        loadingPage.show(show);
        handle.showLoadingSuccess();
    }

    @Override
    public void hideLoading(CocosGameHandle.GameWujiLoadingHandle handle) {
        WujiAppActivity activity = GameCoreRuntime.getInstance().getActivity();
        PageManager pageManager  = activity.getPageManager();
        if (pageManager == null) {
            handle.hideLoadingFail();
            return;
        }

        Page currentPage = pageManager.getCurrentPage();
        if (!(currentPage instanceof LoadingPage.Holder)) {
            handle.hideLoadingFail();
            return;
        }

        LoadingPage loadingPage = ((LoadingPage.Holder) currentPage).getLoadingPage();
        // Hiding counts as successful when there is nothing to hide: no loading page, or a view
        // that is not a LoadingView. Only a real LoadingView causes the reset.
        if (loadingPage == null || !(loadingPage.getView() instanceof LoadingView)) {
            handle.hideLoadingSuccess();
            return;
        }
        loadingPage.reset();
        handle.hideLoadingSuccess();
    }
}
