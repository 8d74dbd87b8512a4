/*
 * Checks that TaskQueue runs one task at a time, in the order given, and starts the next task only
 * after the running one calls finish.
 */
package com.qx.wuji.apps.task;

import static org.junit.Assert.assertEquals;

import com.velvilor.wallet.WalletHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

    @Test
    public void tasksRunOneAfterAnotherInOrder() throws Exception {
        // Tasks append to this list from the queue's side while the test thread reads it.
        final List<String> ran = new CopyOnWriteArrayList<>();
        final Task[] first = new Task[1];
        TaskQueue queue = new TaskQueue();
        first[0] = new Task() {
            @Override
            public void run() {
                ran.add("first");
            }
        };
        queue.enqueue(first[0]);
        for (final String name : new String[]{"second", "third"}) {
            queue.enqueue(new Task() {
                @Override
                public void run() {
                    ran.add(name);
                    finish();
                }
            });
        }
        // After the first task has run, a short real wait gives the other tasks a chance to start
        // too early. Only "first" may be present, because that task never called finish.
        WalletHost.await(() -> !ran.isEmpty());
        Thread.sleep(100);
        assertEquals("[first]", ran.toString());

        // Finishing the first task from outside releases the second, and the second's own finish
        // releases the third.
        first[0].finish();
        WalletHost.await(() -> ran.size() == 3);
        assertEquals("[first, second, third]", ran.toString());
    }
}
