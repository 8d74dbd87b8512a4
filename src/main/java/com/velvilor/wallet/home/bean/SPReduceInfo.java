package com.velvilor.wallet.home.bean;

import java.io.Serializable;

/**
 * One reduction line of a bill (name and amount).
 */
public class SPReduceInfo implements Serializable {
    private String key;
    private String value;

    public String getKey() { return key; }
    public String getValue() { return value; }
}
