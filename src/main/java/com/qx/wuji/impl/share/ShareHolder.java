/*
 * Lazily supplies one shared SocialShareService, built as a SocialShareImpl on the first
 * getInstance call.
 */
package com.qx.wuji.impl.share;

import com.qx.wuji.apps.runtime.interfaces.SocialShareService;

public class ShareHolder {

    public static volatile SocialShareService instance = null;

    private ShareHolder() {
    }

    public static SocialShareService getInstance() {
        if (instance == null) {
            synchronized (ShareHolder.class) {
                // Rechecked under the class lock so racing first callers share one instance.
                if (instance == null)
                    instance = new SocialShareImpl();
            }
        }
        return instance;
    }
}
