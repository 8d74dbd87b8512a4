package com.velvilor.wallet.api;

/**
 * 指定{@link WalletApi#initWallet}所依赖的基础信息
 */
public abstract class BaseParams {
    /**
     * APP的ID.
     */
    public String appId;
    /**
     * 请求地址的版本
     */
    public int apiVersion;
    /**
     * 会话的ID
     */
    public String sessionKey;
}
