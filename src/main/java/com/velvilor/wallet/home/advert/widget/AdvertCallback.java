/*
 * Lets a host learn when an advert has been shown and which link it hands over.
 */
package com.velvilor.wallet.home.advert.widget;

public interface AdvertCallback {
    public void onAdShown();
    public void onAdClicked(String link);
}
