/*
 * Final base-parameter subclass carrying an order number and its order token.
 */
package com.velvilor.wallet.api;

public final class OrderParams extends BaseParams {
    /**
     * orderNo
     * 订单号.
     */
    public String orderNo;
    /**
     * order token
     */
    public String orderToken;
}
