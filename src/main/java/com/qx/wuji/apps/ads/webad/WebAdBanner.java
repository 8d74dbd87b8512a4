package com.qx.wuji.apps.ads.webad;

/** A banner ad shown in a web page. */
public interface WebAdBanner {
}
