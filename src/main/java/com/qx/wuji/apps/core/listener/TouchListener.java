package com.qx.wuji.apps.core.listener;

/** Receives the page's touches. */
public interface TouchListener {
}
