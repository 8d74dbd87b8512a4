package com.qx.wuji.apps.view.items;

import com.pelrevan.menu.WujiMainMenuListener;
import com.pelrevan.menu.WujiMainMenuView;

/**
 * The game screen's menu items are MenuItemFactory's; nothing is changed once the menu shows.
 */
public class MenuItemProvider implements WujiMainMenuListener {
    @Override
    public void onMenuShown(WujiMainMenuView mainMenuView) {
    }
}
