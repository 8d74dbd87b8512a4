package com.velvilor.wallet.home.advert.widget;

import com.velvilor.wallet.home.bean.SPAdvertDetail;

/**
 * Receives an advert loaded for a code.
 */
public interface AdvertListener {
    void onAdvertLoaded(String adCode, SPAdvertDetail advert);
}
