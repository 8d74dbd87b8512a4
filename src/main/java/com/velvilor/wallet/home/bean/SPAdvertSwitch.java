package com.velvilor.wallet.home.bean;

import java.io.Serializable;

/**
 * Display rule of one advert code: how often a day, and minutes between two showings.
 */
public class SPAdvertSwitch implements Serializable {
    public String adCode;
    public String showLimit;
    public int showLimitInterTime;
}
