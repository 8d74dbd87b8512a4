/*
 * Load hook given non-null request parameters and the AdCallback to answer through.
 */
package com.qx.wuji.ad.cds.api;

import android.support.annotation.NonNull;

import com.qx.wuji.ad.adsdk.AdRequestParams;

public interface AdLoadCallback {

    void onLoad(@NonNull AdRequestParams params, @NonNull final AdCallback callback);

}
