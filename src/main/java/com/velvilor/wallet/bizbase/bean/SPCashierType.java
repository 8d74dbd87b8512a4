package com.velvilor.wallet.bizbase.bean;

/**
 * Kinds of cashier flows; the type string is the name the server and the intents use.
 */
public enum SPCashierType {
    DEPOSIT("deposit"), CALLAPPPAY, TRANSFER("transfer"), WITHDRAW("withdraw"), PAYMENTCODE, BINDCARD, SETPWD, CONVENIENCE;

    /** Deposit, transfer and withdraw are named in lower case, as their screens pass them as the bind-card scene. */
    private final String type;

    SPCashierType() {
        this.type = name();
    }

    SPCashierType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
