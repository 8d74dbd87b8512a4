package com.qx.wuji.apps.runtime.interfaces;

import com.qx.wuji.apps.navigation.NavigationHandler;

/** The host's navigation to another app; true when the host handled it. */
public interface NavigateService {
    boolean navigate(String url, NavigationHandler handler);
}
