package com.qx.wuji.apps.task;

/**
 * Task 监听器.
 *
 */
public interface TaskListener {

    /**
     * 当一个任务结束时会调用此方法.
     *
     * @param task 已结束的任务。
     */
    void onTaskFinished(Task task);
}
