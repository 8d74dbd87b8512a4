package com.qx.wuji.apps.view;

/**
 * 状态监听器
 */
public interface ViewStateListener {
    /**
     * Called for every registered listener by FloatViewManager.notifyShow and notifyHide.
     */
    void onShow();

    void onHide();
}
