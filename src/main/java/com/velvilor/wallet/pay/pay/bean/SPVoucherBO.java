/*
 * Holds one offered coupon: read-only Strings, amounts included, plus defaultChecked.
 */
package com.velvilor.wallet.pay.pay.bean;

import java.io.Serializable;

/**
 * A coupon the cashier offers for the order.
 */
public class SPVoucherBO implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String voucherId;
    private String title;
    private String actPayAmount;
    private String reduceAmount;
    private String discount;
    private String condition;
    private String expireTime;
    private boolean defaultChecked;

    public String getVoucherId() { return voucherId; }
    public String getTitle() { return title; }
    public String getActPayAmount() { return actPayAmount; }
    public String getReduceAmount() { return reduceAmount; }
    public String getDiscount() { return discount; }
    public String getCondition() { return condition; }
    public String getExpireTime() { return expireTime; }
    public boolean isDefaultChecked() { return defaultChecked; }
    /**
     * The only setter, so whether this coupon is checked is the one value a screen can change
     * here.
     */
    public void setDefaultChecked(boolean defaultChecked) { this.defaultChecked = defaultChecked; }
}
