/*
 * A mutable holder for the retrieve-password SMS step. Because it is Serializable, it can be put
 * into an Intent or Bundle extra.
 */
package com.velvilor.wallet.user.bean;

import java.io.Serializable;

/**
 * What the SMS check of the retrieve-password flow quotes: the card, the certificate, the phone and the request.
 */
public class SPRetrievePwdSmsBean implements Serializable {
    private String agreementNo;
    private String cardNo;
    /**
     * Stored exactly as given; this class does no masking or checking.
     */
    private String certNo;
    private String mobile;
    private String requestNo;

    public String getAgreementNo() { return agreementNo; }
    public void setAgreementNo(String agreementNo) { this.agreementNo = agreementNo; }
    public String getCardNo() { return cardNo; }
    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    public String getCertNo() { return certNo; }
    public void setCertNo(String certNo) { this.certNo = certNo; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    /**
     * Null until set; the setters accept any value, including null.
     */
    public String getRequestNo() { return requestNo; }
    public void setRequestNo(String requestNo) { this.requestNo = requestNo; }
}
