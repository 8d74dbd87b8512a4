package com.velvilor.core.net;

import java.util.Map;

/** 网络请求对象SPINetRequest */
public interface SPINetRequest {
    /** 网络请求 */
    NetCall buildNetCall();

    /** 单个字段 */
    void addParam(String key, Object value);

    /** 添加请求头 */
    void addHeader(String key, String value);

    /** 设置TAG */
    void setTag(Object tag);

    /** 获取TAG */
    Object getTag();

    /** 设置请求方式 */
    void setHttpMethod(String httpMethod);

    /** 获取Operation */
    String getOperation();

    /** 获取Host */
    String getHost();

    /** 获取请求参数 */
    Map<String, Object> getParams();

    /** 获取请求头 */
    Map<String, String> getHeaders();
}
