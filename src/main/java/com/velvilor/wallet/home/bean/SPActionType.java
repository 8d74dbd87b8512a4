package com.velvilor.wallet.home.bean;

/**
 * The intent actions of the deposit, transfer and withdraw screens (SPCztBusinessActivity).
 */
public enum SPActionType {
    DEPOSIT("com.openpay.action.WP_DEPOSIT"),
    TRANSFER("com.openpay.action.WP_TRANSFER"),
    WITHDRAW("com.openpay.action.WP_WITHDRAW");

    private final String action;

    SPActionType(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
