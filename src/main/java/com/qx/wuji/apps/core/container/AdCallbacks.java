package com.qx.wuji.apps.core.container;

/** Receives a web ad's events. */
public interface AdCallbacks {
}
