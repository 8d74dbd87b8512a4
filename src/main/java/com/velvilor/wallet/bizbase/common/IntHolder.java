/*
 * Holds one mutable int, starting at zero, which is read and replaced through a getter and a
 * setter.
 */
package com.velvilor.wallet.bizbase.common;

/**
 * Int value holder
 *
 */
public class IntHolder {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
