package com.qx.wuji.apps.host.spi;

public interface ToggleListener {

    /**
     * 开关状态发生改变时回调
     *
     * @param key 开关标识
     * @param status 开关状态
     */
    void onToggle(String key, boolean status);

    /**
     * Empty listener for callers that need one but ignore toggle changes.
     */
    class NoOp implements ToggleListener {

        @Override
        public void onToggle(String key, boolean status) {
        }
    }
}
