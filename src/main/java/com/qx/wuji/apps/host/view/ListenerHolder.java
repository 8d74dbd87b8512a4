package com.qx.wuji.apps.host.view;

/**
 * WebPage持有的Listener接口
 *
 */
public interface ListenerHolder {

    /**
     * 获取Activity Page栈变化的Listener接口
     *
     * @return Listener接口
     */
    PageStackListener getPageStackListener();

    /**
     * 获取Activity ResultActivity返回时的Listener接口
     *
     * @return Listener接口
     */
    ActivityResultListener getActivityResultListener();
}
