package com.velvilor.wallet.framework.widget.virtualkeyboard;

/**
 * What the virtual keyboard types: an amount (digits and one decimal point), an ID number (digits and X) or a bank
 * card number (digits only).
 */
public enum SPVirtualKeyBoardFlag {
    DECIMAL, ID, BANKCARD
}
