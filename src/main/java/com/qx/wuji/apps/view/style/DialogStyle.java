package com.qx.wuji.apps.view.style;

/** The look of a runtime dialog: the default one. */
public class DialogStyle {
}
