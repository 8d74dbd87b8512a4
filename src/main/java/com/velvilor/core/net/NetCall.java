/*
 * Request handle the business side uses to start an asynchronous call with a callback that is also
 * its parser, to run one synchronously, or to cancel it.
 */
package com.velvilor.core.net;

import com.velvilor.core.net.callback.ResponseParser;

import java.io.IOException;

/** 需要发送网络请求，可以调用此对象 */
public interface NetCall {
    /** 发送异步网络请求，callback回调需要处理结果 */
    <T,E extends NetCallback<T> & ResponseParser<T>> void execute(E callback);

    default <T,E extends NetCallback<T> & ResponseParser<T>> void enqueue(E callback) {
        execute(callback);
    }

    /** 同步执行请求，网络请求会在当前线程中执行 */
    Object getResponse(Class<?> classZ) throws IOException;

    /** 取消网络请求 */
    void cancel();

}
