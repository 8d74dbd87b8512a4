/*
 * Callback that receives a loaded ad marker and named report events.
 */
package com.qx.wuji.ad.cds.api;

public interface AdCallback {

    void onAdLoaded(AdMarker marker);

    void onReportEvent(String name, String info);

}
