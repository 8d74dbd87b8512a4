/*
 * Pairs the non-null browser parameters with the request code they were opened under; only the
 * parameters have a getter.
 */
package com.velvilor.wallet.bizbase.hybrid.params;

import android.support.annotation.NonNull;

import com.velvilor.wallet.api.SPBrowserParams;

public class BrowserParamsHolder {
    private SPBrowserParams params;
    private int requestCode;

    public BrowserParamsHolder(@NonNull SPBrowserParams params, int requestCode) {
        this.params = params;
        this.requestCode = requestCode;
    }

    public SPBrowserParams getParams() {
        return params;
    }
}
