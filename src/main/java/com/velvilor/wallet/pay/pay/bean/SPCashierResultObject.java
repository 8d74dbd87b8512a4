package com.velvilor.wallet.pay.pay.bean;

import java.io.Serializable;

/**
 * The order the cashier shows: merchant order number and amounts.
 */
public class SPCashierResultObject implements Serializable {
    private String outTradeNo;
    private String origOrderAmount;
    private String discountAmount;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getOrigOrderAmount() {
        return origOrderAmount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }
}
