package com.pelrevan.menu;

/**
 * One entry of the app menu: an id, a title and an icon resource, and the listener its click goes
 * to.
 */
public class WujiMenuItem {
    private final int itemId;
    private int title;
    private int icon;
    private boolean enable = true;
    private MenuItemClickListener menuItemClickListener;

    public WujiMenuItem(int itemId, int title, int icon) {
        this.itemId = itemId;
        this.title = title;
        this.icon = icon;
    }

    public int getItemId() {
        return itemId;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public MenuItemClickListener getMenuItemClickListener() {
        return menuItemClickListener;
    }

    public void setMenuItemClickListener(MenuItemClickListener listener) {
        menuItemClickListener = listener;
    }
}
