package com.velvilor.core.net;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velvilor.core.assertion.ErrorInfo;

/** 请求结果回调：回调给主线程 */
public interface NetCallback<T>{
    /** 业务线回调：请求开始，主要用于弹出提示框 */
    @MainThread
    void onStart(@Nullable Object tag);

    /** 业务线回调：取消了请求，主要用于关闭提示框 */
    @MainThread
    void onCancel(@Nullable Object tag);

    /** 业务线回调：请求成功*/
    @MainThread
    void onSuccess(@NonNull T response, @Nullable Object tag);

    /** 业务线回调：请求失败，返回true表示拦截。false表示不拦截，需要业务线做UI提示 */
    @MainThread
    boolean handleError(@NonNull ErrorInfo error, @Nullable Object tag);
}
