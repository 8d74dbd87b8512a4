/*
 * One selectable payment option: the pay mode sent to PayManager, a drawable resource id for its
 * icon, its display name, and whether it is currently checked. It is Serializable so it can travel
 * inside WujiGamePayInfoBean in an intent extra. The adapter changes isChecked in place when the
 * user taps a row.
 */
package com.qx.wuji.games.action.newpay;

import java.io.Serializable;

public class PayPlatformBean implements Serializable {
    private int payMode = -1;
    private int srcId;
    private boolean isChecked;
    private String payPlatform;

    public PayPlatformBean(int payMode, int srcId, boolean isChecked, String payPlatform) {
        this.payMode = payMode;
        this.srcId = srcId;
        this.isChecked = isChecked;
        this.payPlatform = payPlatform;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public int getSrcId() {
        return srcId;
    }

    public void setSrcId(int srcId) {
        this.srcId = srcId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

}
