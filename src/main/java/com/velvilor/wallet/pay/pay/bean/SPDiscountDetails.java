package com.velvilor.wallet.pay.pay.bean;

import java.io.Serializable;

/**
 * A discount applied to the order.
 */
public class SPDiscountDetails implements Serializable {
    private String discountName;

    public String getDiscountName() {
        return discountName;
    }
}
