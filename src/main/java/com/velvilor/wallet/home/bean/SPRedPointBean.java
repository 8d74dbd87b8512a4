package com.velvilor.wallet.home.bean;

import java.io.Serializable;

/**
 * A red point the server asks to show, by its location key.
 */
public class SPRedPointBean implements Serializable {
    public String location;
}
