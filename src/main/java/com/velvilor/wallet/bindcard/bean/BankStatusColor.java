package com.velvilor.wallet.bindcard.bean;

/**
 * Status bar colour of a bank's card page, by bank code; a bank not listed keeps the theme colour.
 */
public enum BankStatusColor {
    ICBC("#D9262E"), CCB("#1C5BA8"), ABC("#0A8F6C"), BOC("#B81C22"), CMB("#C8152D");

    private final String type;

    BankStatusColor(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
