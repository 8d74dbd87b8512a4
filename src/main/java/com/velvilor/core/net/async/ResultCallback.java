/*
 * Main-thread result contract for cache loads: onSuccess with the parsed value or onError with an
 * ErrorInfo, each with the request's tag.
 */
package com.velvilor.core.net.async;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.velvilor.core.assertion.ErrorInfo;

public interface ResultCallback<T> {

    /** 业务线回调：成功 */
    @MainThread
    void onSuccess(@NonNull T response, Object tag);

    /** 业务线回调：失败 */
    @MainThread
    void onError(@NonNull ErrorInfo error, Object tag);
}
