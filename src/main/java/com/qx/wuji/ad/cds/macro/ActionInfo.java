/*
 * Holds one user action's id and click id as macro data; getActionId turns the int into text.
 */
package com.qx.wuji.ad.cds.macro;

/**
 * 用户交互行为
 */
public class ActionInfo {

    /**
     * 用户行为流水号
     */
    public int actionId;

    /**
     * 用户行为流水号
     */
    public String getActionId() {
        return String.valueOf(actionId);
    }

    /**
     * 点击事件标识
     */
    public String clickId;

    /**
     * 点击事件标识
     */
    public String getClickId() {
        return clickId;
    }
}
