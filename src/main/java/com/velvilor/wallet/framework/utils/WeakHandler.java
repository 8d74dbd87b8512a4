/*
 * Wraps an Android Handler so that queued work does not hold strong references to its owner. The
 * inner handler is static and sees the callback only through a WeakReference. Posted runnables
 * enter the queue as WeakRunnable wrappers that hold only weak references. The strong references
 * live in a doubly linked list of TaskNode objects, reached from head and guarded by one shared
 * lock. A runnable therefore stays reachable while this WeakHandler is, and each wrapper unlinks
 * its node when it runs. Messages and removals go straight to the inner handler.
 */
package com.velvilor.wallet.framework.utils;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WeakHandler {
    /**
     * Kept as a field so the callback has a strong reference for as long as this object lives. The
     * inner handler holds only a weak one.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final Handler.Callback mCallback;
    private final WeakCallbackHandler handler;
    private Lock lock = new ReentrantLock();
    /**
     * Node with no runnable, through which every wrapped task is linked in.
     */
    final TaskNode head;

    /**
     * With no callback, messages reach handleMessage but are discarded, so only posted runnables
     * do work. The no-argument Handler constructor binds to the calling thread's Looper, so
     * construction must happen on a thread that has one.
     */
    public WeakHandler() {
        head = new TaskNode(lock, null);
        mCallback = null;
        handler = new WeakCallbackHandler();
    }

    public WeakHandler(Handler.Callback callback) {
        head = new TaskNode(lock, null);
        mCallback = callback;
        handler = new WeakCallbackHandler(new WeakReference<Handler.Callback>(callback));
    }

    /**
     * A null runnable throws NullPointerException before anything is posted. Otherwise this
     * returns the inner handler's result.
     */
    public final boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(wrapRunnable(runnable), delayMillis);
    }

    public final boolean sendMessage(Message message) {
        return handler.sendMessage(message);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delay) {
        return handler.sendEmptyMessageDelayed(what, delay);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    /**
     * The list keeps the node, and with it the strong reference to the runnable. Only the weakly
     * referencing wrapper goes to the queue.
     */
    private WeakRunnable wrapRunnable(@NonNull Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException("Runnable can't be null");
        } else {
            TaskNode task = new TaskNode(lock, runnable);
            head.insertAfter(task);
            return task.wrapper;
        }
    }


    /**
     * Static, so it keeps no implicit reference to the enclosing WeakHandler.
     */
    private static class WeakCallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> mCallback;

        WeakCallbackHandler() {
            this.mCallback = null;
        }

        WeakCallbackHandler(WeakReference<Handler.Callback> weakCallback) {
            this.mCallback = weakCallback;
        }

        /**
         * Delivers a message only while the callback is still reachable. Otherwise the message is
         * dropped silently.
         */
        public void handleMessage(@NonNull Message message) {
            if (mCallback != null) {
                Handler.Callback callback = mCallback.get();
                if (callback != null) {
                    callback.handleMessage(message);
                }
            }

        }
    }

  /**
   * Holds the strong reference to its runnable. Its wrapper points back at it only weakly, so the
   * message queue cannot keep the node alive.
   */
  static class TaskNode {
        @NonNull
        final Runnable runnable;
        @NonNull
        Lock lock;
        TaskNode prev;
        TaskNode next;
        @NonNull
        final WeakRunnable wrapper;

        public TaskNode(@NonNull Lock lock, @NonNull Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            this.wrapper = new WeakRunnable(new WeakReference(runnable), new WeakReference(this));
        }

        /**
         * Unlinks this node from its neighbours under the shared lock. Calling it on a node that
         * is already unlinked changes nothing.
         */
        public WeakRunnable remove() {
            this.lock.lock();

            try {
                if (this.next != null) {
                    this.next.prev = this.prev;
                }

                if (this.prev != null) {
                    this.prev.next = this.next;
                }

                this.next = null;
                this.prev = null;
            } finally {
                this.lock.unlock();
            }

            return this.wrapper;
        }

        /**
         * Links candidate between this node's prev and this node, that is, directly before this
         * node.
         */
        public void insertAfter(@NonNull TaskNode candidate) {
            this.lock.lock();

            try {
                if (this.prev != null) {
                    this.prev.next = candidate;
                }

                candidate.prev = this.prev;
                this.prev = candidate;
                candidate.next = this;
            } finally {
                this.lock.unlock();
            }

        }
    }

    static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<TaskNode> nodeRef;

        WeakRunnable(WeakReference<Runnable> runnable, WeakReference<TaskNode> node) {
            this.runnableRef = runnable;
            this.nodeRef = node;
        }

        /**
         * The node is unlinked before the runnable runs, so the list no longer holds it even if
         * run throws. Either reference may already be cleared, and that step is then skipped.
         */
        public void run() {
            Runnable runnable = this.runnableRef.get();
            TaskNode node = this.nodeRef.get();
            if (node != null) {
                node.remove();
            }

            if (runnable != null) {
                runnable.run();
            }

        }
    }
}
