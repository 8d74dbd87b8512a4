/*
 * Immutable holder for one action string, set once at construction.
 */
package com.qx.wuji.apps.res.widget.dialog;

public class Action {
    private String action;

    public Action(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
