package com.qx.wuji.ad.banner;

/** What a banner tells its owner. */
public interface AdLoadListener {
    void onLoadSuccess();

    void onError(String code);

    void onShowSuccess();

    void onShowFail(String code);
}
