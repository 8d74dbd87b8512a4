package com.qx.wuji.apps.core.page;

/** The app's page stack. */
public interface PageManager {
    /** The top page, or null when none is shown. */
    Page getCurrentPage();
}
