package com.qx.wuji.apps.scheme.actions.page;

/** An action a page handles (open, back, redirect). */
public class PageAction {
}
