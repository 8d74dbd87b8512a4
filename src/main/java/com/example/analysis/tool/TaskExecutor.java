/*
 * Runs work on a shared pool of four threads, rebuilding the pool if it has been shut down.
 */
package com.example.analysis.tool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;

/**
 * 线程池
 *
 */
public final class TaskExecutor {

    public static int taskCount;
    private static List<WeakReference<ScheduledFuture<?>>> mQueue = new ArrayList<>();
    private static ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * 执行任务
     * @param task 任务
     */
    public static void execute(Runnable task) {
        // Replacing a shut-down pool keeps execute usable, since a shut-down pool would reject the
        // task.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(4);
        }
        executor.execute(task);
    }

}
