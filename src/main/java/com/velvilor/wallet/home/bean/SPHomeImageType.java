package com.velvilor.wallet.home.bean;

/**
 * Which icon a sub-app shows (iconShowType): its index icon or its activity icon.
 */
public enum SPHomeImageType {
    INDEX_ICON, ACTIVITY_ICON;

    public String getType() {
        return name();
    }
}
