package com.velvilor.wallet.pay.pay.bean;

import java.io.Serializable;

/**
 * A coupon already applied to the order.
 */
public class SPCouponDetails implements Serializable {
    private String couponId;

    public String getCouponId() {
        return couponId;
    }
}
