package com.qx.wuji.apps.core.listener;

/** Receives the page's events. */
public interface EventCallback {
}
