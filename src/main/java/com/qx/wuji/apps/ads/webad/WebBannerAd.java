package com.qx.wuji.apps.ads.webad;

/** A banner ad that the runtime holds: hidden and released with its page. */
public interface WebBannerAd {
    void hide();

    void release();
}
