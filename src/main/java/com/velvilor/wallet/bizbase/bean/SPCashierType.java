package com.velvilor.wallet.bizbase.bean;

/**
 * Kinds of cashier flows; the type string is the name the server and the intents use.
 */
public enum SPCashierType {
    DEPOSIT, CALLAPPPAY, TRANSFER, WITHDRAW, PAYMENTCODE, BINDCARD, SETPWD, CONVENIENCE;

    public String getType() {
        return name();
    }
}
