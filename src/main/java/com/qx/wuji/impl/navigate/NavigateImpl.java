/*
 * NavigateService whose navigate returns false for every URL and leaves the handler untouched.
 */
package com.qx.wuji.impl.navigate;

import com.qx.wuji.apps.navigation.NavigationHandler;
import com.qx.wuji.apps.runtime.interfaces.NavigateService;

/**
 * Navigate impl
 */

public class NavigateImpl implements NavigateService {
    private static final String TAG = NavigateImpl.class.getSimpleName();

    @Override
    public boolean navigate(String url, NavigationHandler handler) {
        return false;
    }


}
