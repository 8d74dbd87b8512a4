/*
 * Keeps one process-wide FIFO list of Runnable tasks: TrackUploader appends with post and
 * TaskDispatcher removes from the head with poll. Both lock the list itself, so producer and
 * consumer threads can share it; poll returns null rather than waiting when the list is empty, and
 * the dispatcher answers that with a sleep.
 */
package com.velvilor.track.upload;

import java.util.LinkedList;

public class TaskQueue {

    private static TaskQueue instance;
    private final LinkedList<Runnable> pending;

    private TaskQueue() {
        this.pending = new LinkedList<Runnable>();
    }

    public synchronized static TaskQueue getInstance() {
        try {
            if (instance == null) {
                instance = new TaskQueue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public void post(Runnable task) {
        try {
            synchronized (pending) {
                pending.addLast(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Runnable poll() {
        try {
            synchronized (pending) {
                if (pending.size() > 0) {
                    return pending.removeFirst();
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
