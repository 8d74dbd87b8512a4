/*
 * Lazily supplies one shared NavigateService, built as a NavigateImpl on the first getInstance
 * call.
 */
package com.qx.wuji.impl.navigate;

import com.qx.wuji.apps.runtime.interfaces.NavigateService;

public class NavigateHolder {

    public static volatile NavigateService instance = null;

    private NavigateHolder() {
    }

    public static NavigateService getInstance() {
        if (instance == null) {
            synchronized (NavigateHolder.class) {
                // Rechecked under the lock so concurrent first callers share one instance.
                if (instance == null)
                    instance = new NavigateImpl();
            }
        }
        return instance;
    }
}
