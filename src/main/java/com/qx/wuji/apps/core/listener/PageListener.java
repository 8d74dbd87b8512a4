package com.qx.wuji.apps.core.listener;

/** Receives a page's load events. */
public interface PageListener {
}
