/*
 * Converts a raw response object into T on a worker thread.
 */
package com.velvilor.core.net.callback;

import android.support.annotation.WorkerThread;

public interface ResponseParser<T> {

    @WorkerThread
    T parse(Object response) throws Exception;
}
