package com.qx.wuji.apps.host.spi;

/**
 * Load callbacks for a page, each one given the page's URL.
 */
public interface PageEventListener {

    /**
     * 当页面开始加载时进行回调
     * @param url 页面地址
     */
    void onPageStart(String url);

    /**
     * 当页面加载完成时进行回调
     * @param url 页面地址
     */
    void onPageFinish(String url);

    /**
     * 当页面加载错误时进行回调
     * @param url 页面地址
     */
    void onPageError(String url);
}
