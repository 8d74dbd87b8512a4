package com.cytalin.face.livenessdetectorsdk.core;

import com.cytalin.face.livenessdetectorsdk.model.ByteKeyPair;

/**
 * The preview controller forwards each of these callbacks unchanged to its InitCallback.
 */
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
    void onFrameMetricsA(int frmWidth, int frmHeight, int eye_x, int eye_y);
    void onFrameMetricsB(int leye_x, int leye_y, int reye_x, int reye_y);

}
