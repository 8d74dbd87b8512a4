package com.qx.wuji.http.callback;

import okhttp3.Response;

/**
 * Base for callbacks. parseResponse runs on the OkHttp thread, and a null result is reported
 * through onFailure.
 */
public abstract class ResultCallback<T> {

    /**
     * 网络请求失败
     *
     * @param e 异常信息
     */
    public abstract void onFailure(Exception e);

    /**
     * 回调解析后的数据
     *
     * @param response 回调的数据
     * @param status   HTTP 响应状态码
     */
    public abstract void onSuccess(T response, int status);

    /**
     * 解析回调的数据
     *
     * @param response http 回调的原始数据
     * @param status   HTTP 响应状态码
     */
    public abstract T parseResponse(Response response, int status) throws Exception;

}
