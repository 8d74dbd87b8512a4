/*
 * Starts an asynchronous cache load for a callback that both parses the cached text and receives
 * the result; enqueue just calls execute.
 */
package com.velvilor.core.net.async;

import com.velvilor.core.net.callback.ResponseParser;

public interface CacheExecutor {

    /** 启动加载缓存 */
    <T, E extends ResultCallback<T> & ResponseParser<T>> void execute(E event);

    default <T, E extends ResultCallback<T> & ResponseParser<T>> void enqueue(E event) {
        execute(event);
    }
}
