/*
 * Runs runTask and logs any Exception it throws, so pooled threads keep serving queued work.
 */
package com.example.analysis.tool;

/**
 * 捕获异常并记录日志的任务
 */
public abstract class Task implements Runnable {

    @Override
    public void run() {
        try {
            runTask();
        } catch (Exception e) {
            AppLog.logError(e.getLocalizedMessage());
        }
    }

    public abstract void runTask();

}
