package com.qx.wuji.apps.core.page;

/** A page on an app's page stack. */
public interface Page {
}
