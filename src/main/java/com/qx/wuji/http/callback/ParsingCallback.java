/*
 * Callback that turns an OkHttp response and request metrics into a result, then receives success
 * or failure.
 */
package com.qx.wuji.http.callback;

import com.qx.wuji.http.statistics.RequestMetrics;

import okhttp3.Response;

public interface ParsingCallback<T> {

    void onSuccess(T result, int status);

    void onFailure(Exception e);

    T parseResponse(Response response, int status, RequestMetrics metrics) throws Exception;

}
