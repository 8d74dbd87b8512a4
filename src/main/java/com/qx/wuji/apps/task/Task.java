/*
 * Runnable that notifies its attached TaskListener once when finish is called. Because the
 * listener is then cleared, later calls do nothing.
 */
package com.qx.wuji.apps.task;

public abstract class Task implements Runnable {

    private TaskListener listener;

    /**
     * Package-private, so only task-package code such as TaskQueue can attach a listener. It
     * returns this to allow chaining.
     */
    Task attachListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 通知监听器当前 Task 已结束.
     */
    public void finish() {
        if (listener != null) {
            listener.onTaskFinished(this);
            listener = null;
        }
    }
}
