package com.qx.wuji.apps.host.view;

import com.qx.wuji.apps.core.page.Page;

/**
 * 监听Activity中Page栈的变化
 *
 */
public interface PageStackListener {

    /**
     * 当Activity中的PageStack发生新增Page时回调
     *
     * @param page 被新增的Page对象
     */
    void onPageAdded(Page page);

    /**
     * 当Activity中的PageStack发生销毁Page时回调
     *
     * @param page 被销毁的Page对象
     */
    void onPageRemoved(Page page);
}
