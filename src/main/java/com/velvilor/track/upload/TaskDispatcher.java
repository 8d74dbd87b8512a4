/*
 * Moves tasks from the shared TaskQueue singleton onto a fixed pool of five threads, polling in a
 * loop and sleeping 300 ms whenever the queue is empty. Tasks run on the pool rather than on the
 * loop's thread, and run() loops until stopped, so it needs a thread of its own.
 */
package com.velvilor.track.upload;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskDispatcher implements Runnable {

    private ExecutorService pool;
    private boolean stopped = false;
    private TaskQueue taskQueue;

    public TaskDispatcher() {
        try {
            this.taskQueue = TaskQueue.getInstance();
            pool = Executors.newFixedThreadPool(5); // 5 concurrent upload
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            while (!stopped) {
                Runnable task = taskQueue.poll();
                if (task != null) {
                    pool.execute(task);
                } else {
                    try {
                        Thread.sleep(300); // 300ms
                    } catch (InterruptedException e) {
                        // Restoring the interrupt flag and setting stopped is how the loop ends
                        // without an exception.
                        Thread.currentThread().interrupt();
                        stopped = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
