package com.qx.wuji.ad.cds.request;

import com.qx.wuji.ad.cds.entity.WujiAdResponseBean;

/** The answer of one ad request. */
public interface AdRequestListener {
    void onSuccess(WujiAdResponseBean response);

    void onError(String errCode, String errMsg);
}
