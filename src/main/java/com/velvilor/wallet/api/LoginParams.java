/*
 * Adds a business type and the matching id to the base wallet parameters.
 */
package com.velvilor.wallet.api;

public class LoginParams extends BaseParams {
    /**
     * bizType
     * 有效值类型：productName、orderNo
     */
    public String bizType;
    /**
     * bizId
     * bizType对应的id值
     */
    public String bizId;
}
