/*
 * A serializable description of one bank card: its agreement number, bank code, card number and
 * unbinding page link. Each is null until set, and the object travels inside SPBrowserParams to
 * the browser.
 */
package com.velvilor.wallet.bindcard.business;

import java.io.Serializable;

/**
 * The bank card whose limits and unbinding page the browser shows.
 */
public class SPQuotaIntentParams implements Serializable {
    private String agreementNo;
    private String bankCode;
    private String cardNo;
    private String unbind_h5;
    /**
     * Stays 0 until setTime is called.
     */
    private long time;

    public String getAgreementNo() {
        return agreementNo;
    }

    public void setAgreementNo(String agreementNo) {
        this.agreementNo = agreementNo;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getUnbind_h5() {
        return unbind_h5;
    }

    public void setUnbind_h5(String unbind_h5) {
        this.unbind_h5 = unbind_h5;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
