/*
 * Runs submitted tasks on one shared fixed pool of four threads.
 */
package com.zaltedex.aggregate.tracking;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;

final public class ThreadPoolHelper {
    public static int counter = 0;
    private static List<WeakReference<ScheduledFuture<?>>> mQueue = new ArrayList<WeakReference<ScheduledFuture<?>>>();
    private static ExecutorService executor = Executors.newFixedThreadPool( 4 );


    public static void execute(Runnable runnable ) {
        // A shut-down pool is replaced with a fresh four-thread pool before the task is submitted;
        // a pool that is still running is reused.
        if(executor.isShutdown()){
            executor = Executors.newFixedThreadPool( 4 );
        }
        executor.execute( runnable );
    }

}
