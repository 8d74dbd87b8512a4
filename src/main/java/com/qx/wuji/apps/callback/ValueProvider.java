package com.qx.wuji.apps.callback;

/**
 * 值提供器
 *
 */
public interface ValueProvider<OuT> {

    /**
     * 提供一个值
     *
     * @return 需要的值，可以是任意对象
     */
    OuT provide();
}
