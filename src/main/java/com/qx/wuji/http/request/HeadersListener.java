package com.qx.wuji.http.request;

import java.util.Map;

/**
 * Gets the response headers through HeadersInterceptor, which is added only when a listener is
 * set.
 */
public interface HeadersListener {
    /***
     *
     * @param headers 本请求回包 header
     */
    void onHeaders(Map<String, String> headers);
}
