package com.qx.wuji.apps.host.spi;

import android.content.Context;

import java.util.Map;

import okhttp3.Request;

/**
 * Builds okhttp Requests for each kind of server call from a parameter map. All of them take a
 * Context except buildRequestForUrl, which takes a host. It also reports the host that each kind
 * of traffic targets.
 */
public interface RequestFactory {

    /**
     * @param context context
     * @param params  参数
     * @return Request
     */
    Request buildRequest(Context context, Map<String, Object> params);

    /**
     * @param host 指定的 host
     * @param params  参数
     * @return Request
     */
    Request buildRequestForUrl(String host, Map<String, Object> params);

    /**
     * @param context context
     * @param params  参数
     * @return Request
     */
    Request buildAuthRequest(Context context, Map<String, Object> params);

    /**
     * @param context context
     * @param params  参数
     * @return Request
     */
    Request buildPayRequest(Context context, Map<String, Object> params);

    /**
     * @param context context
     * @param params  参数
     * @return Request
     */
    Request buildUploadRequest(Context context, Map<String, Object> params);

    /**
     * @param context context
     * @param params  参数
     * @return Request
     */
    Request buildDownloadRequest(Context context, Map<String, Object> params);

    /**
     * @param context context
     * @param params  参数
     * @return Request
     */
    Request buildStatRequest(Context context, Map<String, Object> params);

    /**
     * @param context context
     * @param params  参数
     * @return Request
     */
    Request buildConfigRequest(Context context, Map<String, Object> params);

    /**
     * @param context context
     * @param params  参数
     * @return Request
     */
    Request buildReportRequest(Context context, Map<String, Object> params);

    /**
     * 是否是调试环境
     * @return boolean
     */
    boolean isTestEnvironment();

    /**
     * @return 获取host name
     */
    String getHostName();

    /**
     * 小程序的 apiHost
     *
     * @return 获取支持的接口的host
     */
    String getApiHost();

    boolean isSecureEnabled();

    /**
     * @return 小程序的 cdnHost
     */
    String getCdnHost();

    /**
     * 小程序授权的approve获取接口的host
     *
     * @return 小程序授权的approve获取接口的host
     */
    String getStaticHost();

    /**
     * 小程序socket的host
     *
     * @return 小程序socket的host
     */
    String getWsHost();

    /**
     * 小程序的支付host
     *
     * @return 小程序支付host
     */
    String getPayHost();

    /**
     * 返回统计及配置使用的host
     * @return 统计及配置使用的host
     */
    String getLogHost();
}
