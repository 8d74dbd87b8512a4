/*
 * Installs a click listener on the page's menu controller that handles only the share item,
 * passing it to the host's callShare. Until bind is called, no listener is set and share clicks do
 * nothing here.
 */
package com.qx.wuji.apps.view.presenter;

import android.view.View;

import com.pelrevan.menu.AppMenuController;
import com.pelrevan.menu.MenuItemClickListener;
import com.pelrevan.menu.WujiMenuItem;
import com.qx.wuji.apps.res.widget.menu.MenuHelper;

/**
 * Binds a page's menu to the page: the share item shares through the page.
 */
public class MenuPresenter {
    /** MenuItemFactory's share item. */
    private static final int ID_SHARE = 4;

    private final AppMenuController menuController;
    private final MenuHelper.Host host;

    public MenuPresenter(AppMenuController menuController, MenuHelper.Host host) {
        this.menuController = menuController;
        this.host = host;
    }

    public void bind() {
        menuController.setItemClickListener(new MenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(View view, WujiMenuItem item) {
                // The share item returns true as handled. Every other item returns false, meaning
                // this listener did not handle it.
                if (item.getItemId() == ID_SHARE) {
                    host.callShare();
                    return true;
                }
                return false;
            }
        });
    }
}
