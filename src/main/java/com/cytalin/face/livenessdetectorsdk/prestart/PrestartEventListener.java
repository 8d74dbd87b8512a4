package com.cytalin.face.livenessdetectorsdk.prestart;

import com.cytalin.face.livenessdetectorsdk.model.ByteKeyPair;
import com.cytalin.face.livenessdetectorsdk.prestart.event.DetectionEvent;

/**
 * 预启动事件接口
 */
public interface PrestartEventListener {

    /**
     * 预启动成功
     *
     * @param bytekeyPair 证据对象
     */
    void onPrestartSuccess(ByteKeyPair bytekeyPair);

    /**
     * 预启动失败
     *
     * @param detectionEvent 事件信息
     * @param remainTimeMs   剩余超时时间
     */
    void onPrestartFail(DetectionEvent detectionEvent, int remainTimeMs);

    /**
     * 预启动错误
     */
    void onPrestartError(int errorCode);

}
