/*
 * Lazily supplies one shared PayService, built as a PayImpl on the first getInstance call. The
 * volatile field makes it visible to every thread.
 */
package com.qx.wuji.impl.pay;

import com.qx.wuji.apps.runtime.interfaces.PayService;

public class PayHolder {

    public static volatile PayService instance = null;

    private PayHolder() {
    }

    public static PayService getInstance() {
        if (instance == null) {
            synchronized (PayHolder.class) {
                if (instance == null)
                    instance = new PayImpl();
            }
        }
        return instance;
    }
}
