/*
 * Receives the container-level effects that bridge actions request, covering buttons, refresh,
 * navigation, dialogs, toasts, shortcuts and the title.
 */
package com.velvilor.browser.bridge;

/**
 * 功能描述：容器行为参数
 */
public interface BridgeHost {

    void setLeftButton(BridgeActions action);

    void setRightButton(BridgeActions action);

    /**
     * DropDownAction passes -1 for open or show when its request omits them.
     */
    void setDropDownRefresh(int open, String onDropDownRefresh, int show);

    void setToolbarVisible(boolean show);

    void openPage(String pageUrl, String pageTitle, String params, boolean finish);

    void showAlert(String title, String message, String button1, String button2);

    void setPageIndex(int index);

    void addShortcut(String action, String title, String iconUrl, String params);

    void showToast(String message, int delay);

    void setTitleHidden(int hide, String type);
}
