package com.qx.wuji.apps.ads.webad;

/** An ad shown in a web page. */
public interface WebAd {
}
