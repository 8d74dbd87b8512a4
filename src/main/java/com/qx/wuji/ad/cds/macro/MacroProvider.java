package com.qx.wuji.ad.cds.macro;

import java.util.List;

/**
 * C is the payload type. A null from getValue leaves that placeholder unchanged.
 */
public interface MacroProvider<C> {

    /**
     * 支持的宏列表
     */
    List<String> getKeys();

    /**
     * 根据宏名称返回值
     *
     * @param key 宏名称
     * @param o   宏携带的数据
     */
    String getValue(String key, C o);

}
