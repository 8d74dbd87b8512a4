package com.qx.wuji.apps.navigation;

/** Receives the outcome of a navigation the host takes on. */
public interface NavigationHandler {
}
