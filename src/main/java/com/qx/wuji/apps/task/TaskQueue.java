package com.qx.wuji.apps.task;

import com.qx.wuji.apps.util.ImageLoader;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs enqueued tasks one at a time; the next one starts only when the current task calls
 * finish().
 */
public class TaskQueue implements TaskListener {

    private final Queue<Task> queue = new ArrayDeque<Task>();
    private Task current;

    /**
     * 添加一个新任务.
     *
     * @param task 工作任务.
     */
    public void enqueue(Task task) {
        if (task != null) {
            synchronized (queue) {
                queue.offer(task.attachListener(this));
            }
        }
        // Runs even for a null task, so it can also restart an idle queue.
        tryStartNext();
    }

    /**
     * When the running Task is finished, start the next Task immediately.
     */
    @Override
    public void onTaskFinished(Task task) {
        synchronized (queue) {
            // A finish reported by any task other than the current one starts nothing.
            if (task == current) {
                startNext();
            }
        }
    }

    /**
     * It will try to start the next Task, only if no task is running.
     */
    private void tryStartNext() {
        synchronized (queue) {
            if (current == null) {
                startNext();
            }
        }
    }

    /**
     * Start the next Task even if a task is still running.
     */
    private void startNext() {
        synchronized (queue) {
            // Reset first, so an empty queue leaves current null and the next enqueue starts at
            // once.
            current = null;
            if (!queue.isEmpty()) {
                current = queue.poll();
                if (current == null) {
                    startNext();
                } else {
                    ImageLoader.execute(current);
                }
            }
        }
    }

    /**
     * 清除队列中的所有任务.
     */
    public synchronized void clear() {
        synchronized (queue) {
            // Empty the queue first so finishing the current task does not start a queued one
            queue.clear();
            if (current != null) {
                current.finish();
                current = null;
            }
        }
    }
}
