package com.qx.wuji.apps.menu;

import android.content.Context;

import com.qx.wuji.apps.core.page.PageView;
import com.qx.wuji.apps.host.view.WebViewExtended;
import com.qx.wuji.apps.host.view.WebViewPresenter;
import com.qx.wuji.apps.scheme.actions.page.PageAction;

/** The menu page: a page view with no action handler of its own. */
public class MenuView extends PageView implements WebViewExtended<WebViewPresenter> {
    public MenuView(Context context) {
        super(context);
    }

    @Override
    public PageAction getActionHandler() {
        return null;
    }
}
