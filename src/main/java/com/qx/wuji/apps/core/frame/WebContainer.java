package com.qx.wuji.apps.core.frame;

/** A container that holds an app's web pages. */
public interface WebContainer {
}
