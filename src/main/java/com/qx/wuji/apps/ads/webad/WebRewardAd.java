package com.qx.wuji.apps.ads.webad;

/** A rewarded video ad that the runtime holds. */
public interface WebRewardAd {
}
