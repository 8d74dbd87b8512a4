package com.qx.wuji.apps.callback;

/**
 * Callback that receives one message of the given type per call.
 */
public interface MessageHandler<MsgType> {

    /**
     * 处理消息
     *
     * @param msg 消息
     */
    void handle(MsgType msg);
}
