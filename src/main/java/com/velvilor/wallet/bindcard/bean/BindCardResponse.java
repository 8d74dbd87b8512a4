/*
 * A serializable result of the bind-card flow, filled field by field through setters. It holds the
 * signed-card answer and, as plain strings, the bank name, bank number, certificate number and
 * password set; each stays null until set.
 */
package com.velvilor.wallet.bindcard.bean;

import com.velvilor.wallet.bindcard.respone.SPBindCardDoSignResp;

import java.io.Serializable;

/**
 * What the bind-card flow hands back: the signed card, its bank, the holder's certificate and the password set.
 */
public class BindCardResponse implements Serializable {
    /**
     * Serializing this object also writes this field, so SPBindCardDoSignResp must be serializable
     * too, or writing fails with NotSerializableException.
     */
    private SPBindCardDoSignResp bindCardDoSignResp;
    private String bankName;
    private String bankNum;
    private String cerNo;
    private String pwd;

    public SPBindCardDoSignResp getBindCardDoSignResp() { return bindCardDoSignResp; }
    public void setBindCardDoSignResp(SPBindCardDoSignResp resp) { this.bindCardDoSignResp = resp; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getBankNum() { return bankNum; }
    public void setBankNum(String bankNum) { this.bankNum = bankNum; }
    public String getCerNo() { return cerNo; }
    public void setCerNo(String cerNo) { this.cerNo = cerNo; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
}
