package com.velvilor.wallet.home.bean;

/**
 * Where the wallet was entered from; the type is the source the analytics and the advert codes use.
 */
public enum SPHomeEntryType {
    OWN("own"), CASH("cash"), BILL("bill");

    private final String type;

    SPHomeEntryType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
