/*
 * Builds the app menu's five items, each with an id, a title string and an icon drawable, in a
 * fixed order.
 */
package com.pelrevan.menu;

import java.util.ArrayList;
import java.util.List;

/** The items of the app menu. */
class MenuItemFactory {
    /**
     * The ids are fixed values, not positions (share is 4, restart is 9), so the list order and
     * the ids are independent of each other.
     */
    static final int ID_SHARE = 4;
    static final int ID_FAVORITE = 38;
    static final int ID_ADD_SHORTCUT = 35;
    static final int ID_RESTART = 9;
    static final int ID_ABOUT = 10;

    /** The mini-game menu (style 0): share, favorite, add to desktop, restart, about. */
    static List<WujiMenuItem> createMenuItems(int style) {
        // Each call returns a new list of new items, so setting a listener or title on one list
        // leaves other lists untouched.
        List<WujiMenuItem> items = new ArrayList<>();
        items.add(new WujiMenuItem(ID_SHARE, R.string.wujiapp_menu_text_share, R.drawable.wujiapp_menu_item_share_ic));
        items.add(new WujiMenuItem(ID_FAVORITE, R.string.wujiapp_menu_text_favorite, R.drawable.wujiapp_menu_item_add_fav_ic));
        items.add(new WujiMenuItem(ID_ADD_SHORTCUT, R.string.wujiapp_menu_text_add_shortcut, R.drawable.wujiapp_menu_item_shortcut_ic));
        items.add(new WujiMenuItem(ID_RESTART, R.string.wujiapp_menu_text_restart, R.drawable.wujiapp_menu_item_restart_ic));
        items.add(new WujiMenuItem(ID_ABOUT, R.string.wujiapp_menu_text_about, R.drawable.wujiapp_menu_item_about_ic));
        return items;
    }
}
