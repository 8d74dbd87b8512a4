package com.qx.wuji.http.statistics;

/**
 * Told when a request starts, fails and ends. R is the request type, an OkHttp Request here.
 */
public interface RequestCallback<R> {

    void onStart(R request, long time);

    void onError(R request, Exception e);

    void onEnd(R request, long time);
}
