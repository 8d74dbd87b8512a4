/*
 * Runnable base whose run calls runTask and logs the localized message of any Exception it throws;
 * Errors are not caught.
 */
package com.zaltedex.aggregate.tracking;

import com.zaltedex.aggregate.core.AggregateLog;

/**
 * 线程基类
 *
 */
public abstract class BaseRunnableTask implements Runnable {
    /**
     * 线程运行，捕异常
     */
    public void run() {
        try {
            runTask();
        } catch (Exception e) {
            AggregateLog.info(e.getLocalizedMessage());
        }
    }

    /**
     * 抽象函数，线程运行
     */
    public abstract void runTask();
}
