package com.velvilor.wallet.bindcard.bean;

import java.io.Serializable;

/**
 * What the password check page is for (business code).
 */
public class CheckPasswordParams implements Serializable {
    private String bizcode;

    public String getBizcode() { return bizcode; }
    public void setBizcode(String bizcode) { this.bizcode = bizcode; }
}
