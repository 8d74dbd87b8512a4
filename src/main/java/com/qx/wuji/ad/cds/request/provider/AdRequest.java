package com.qx.wuji.ad.cds.request.provider;

import com.qx.wuji.ad.cds.request.AdRequestListener;

/** One request to the ad server. */
public interface AdRequest {
    void setListener(AdRequestListener listener);

    void load();
}
