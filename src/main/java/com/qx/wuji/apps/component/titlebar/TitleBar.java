package com.qx.wuji.apps.component.titlebar;

/** A page's title bar. */
public class TitleBar {
}
