/*
 * Combines the liveness and prestart event callbacks with the init outcome notices, which
 * LivenessPreviewController posts on its work handler.
 */
package com.cytalin.face.livenessdetectionviewsdk.callbacks;

import com.cytalin.face.livenessdetectorsdk.core.LivenessResultListener;
import com.cytalin.face.livenessdetectorsdk.prestart.PrestartEventListener;

/**
 * 初始化结果回调，同时接收活体检测和预检测事件
 */
public interface InitCallback extends LivenessResultListener, PrestartEventListener {
    void onInitializeSuccess();

    void onInitializeFail(Throwable e);
}
