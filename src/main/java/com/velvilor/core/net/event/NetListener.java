package com.velvilor.core.net.event;

import android.support.annotation.MainThread;

import com.velvilor.core.assertion.ErrorInfo;

/**
 * Callbacks for network results by topic; both are annotated to run on the main thread.
 */
public interface NetListener {

    /**
     * 请求结果
     *
     * @param object 结果
     * @param topic  订阅主题
     */
    @MainThread
    void onData(Object object, String topic);

    /**
     * 请求错误
     *
     * @param errorInfo 错误信息
     * @param topic     订阅主题
     */
    @MainThread
    void onError(ErrorInfo errorInfo, String topic);
}
