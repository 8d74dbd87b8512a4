package com.velvilor.wallet.home.code.bean;

import java.io.Serializable;

/**
 * One payment code of a batch and its place in the batch (a number as text).
 */
public class SPPayCodeInfo implements Serializable {
    private String payCode;
    private String position;

    public String getPayCode() { return payCode; }
    public void setPayCode(String payCode) { this.payCode = payCode; }
    public String getPosition() { return position; }
}
