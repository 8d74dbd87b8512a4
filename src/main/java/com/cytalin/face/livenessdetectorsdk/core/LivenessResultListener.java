/*
 * Declares the callbacks a liveness detector uses to report results, action events, per-frame
 * outcomes and action changes. LivenessPreviewController implements them and forwards each call to
 * its InitCallback.
 */
package com.cytalin.face.livenessdetectorsdk.core;

import com.cytalin.face.livenessdetectorsdk.model.ByteKeyPair;

public interface LivenessResultListener {

    /**
     * 活体检测结果回调
     */
    void onDetectionResult(ByteKeyPair resultBundle);


    /**
     * 活体检测动作事件回调
     */
    void onActionEvent(int eventType, ByteKeyPair eventBundle);


    /**
     * 帧处理事件回调
     */
    void onFrameDetected(int actionType, int actionResult, int sessionState, int remainTimeoutMs);
    void onActionChanged(int fromActionType, int fromActionResult, int toActionType, int currentActionIndex);

}
