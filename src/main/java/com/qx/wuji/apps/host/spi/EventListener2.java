package com.qx.wuji.apps.host.spi;

/**
 * Receives named events whose payload is passed as a plain string.
 */
public interface EventListener2 {

    /**
     * 送出一个事件
     * @param eventName 事件名称
     * @param data 事件数据
     */
    void onEvent(String eventName, String data);
}
