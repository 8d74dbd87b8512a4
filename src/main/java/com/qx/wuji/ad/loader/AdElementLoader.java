/*
 * Loads one ad element for a given position and template and hands it to a listener. The
 * constructor gets a service from AdServiceFactory and wraps it in an AdRequester. load sends a
 * request with project version 2 through requestCallback, which turns the result into a
 * WujiAdElementInfo or an error.
 */
package com.qx.wuji.ad.loader;

import android.content.Context;

import com.pelrevan.ad.WujiAdElementInfo;
import com.qx.wuji.ad.adsdk.AdServiceFactory;
import com.qx.wuji.ad.cds.api.AdCallback;
import com.qx.wuji.ad.cds.api.AdLoadCallback;
import com.qx.wuji.ad.cds.api.AdMarker;
import com.qx.wuji.ad.cds.impl.AdDelegate;
import com.qx.wuji.ad.entity.AdElementInfo;

public class AdElementLoader {
    private int adPosition;
    private String template;
    private AdRequester requester;
    private AdElementListener listener;

    public AdElementLoader(Context context, int adPosition, String template) {
        this.adPosition = adPosition;
        this.template = template;
        AdLoadCallback loadCallback = AdServiceFactory.createService(context, null);
        requester = new AdRequester(context, loadCallback);
    }

    public void load() {
        // Project version 2 replaces the AdRequestParams default of 4 only when an AppRuntime
        // instance exists.
        requester.requestAd(adPosition, template, 2, requestCallback);
    }

    public void setListener(AdElementListener listener) {
        this.listener = listener;
    }

    private void notifyError(String errorCode, String errorMsg) {
        if (listener != null) {
            listener.onError(errorCode, errorMsg);
        }
    }

    private AdCallback requestCallback = new AdCallback() {
        @Override
        public void onReportEvent(String code, String msg) {
            // Every failure, including offline and busy, reaches the listener as 3010002, with the
            // inner code and message folded into the text.
            notifyError("3010002", String.format("code: %s, msg: %s", code, msg));
        }

        @Override
        public void onAdLoaded(AdMarker marker) {
            // A marker that is not an AdDelegate, or a missing listener, drops the result without
            // notice.
            if (listener != null && marker instanceof AdDelegate) {
                AdDelegate delegate = (AdDelegate) marker;
                AdElementInfo adInfo = new WujiAdElementInfo(delegate.getAdsResult());
                listener.onAdLoaded(adInfo);
            }
        }
    };

    public interface AdElementListener {
        void onError(String errorCode, String errorMsg);

        void onAdLoaded(AdElementInfo adInfo);
    }
}
