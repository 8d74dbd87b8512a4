package com.qx.wuji.apps.res.widget.menu;

import android.view.ViewGroup;

/**
 * The native views that a page lays over its content (e.g. the game's), in the page's container.
 */
public class MenuHelper {
    private final Host host;
    private final ViewGroup container;
    private final int style;

    public MenuHelper(Host host, ViewGroup container, int style) {
        this.host = host;
        this.container = container;
        this.style = style;
    }

    /** A page that has a menu helper and can share. */
    public interface Host {
        MenuHelper getMenuHelper();

        void callShare();
    }
}
