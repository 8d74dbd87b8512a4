/*
 * Prepares the ad service and returns its loader. It registers the context with the shared
 * ActivityTracker, initialises AdConfigUtils with the given config (AdElementLoader passes null)
 * and returns a new AdLoader as the AdLoadCallback.
 */
package com.qx.wuji.ad.adsdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qx.wuji.ad.cds.api.AdLoadCallback;
import com.qx.wuji.ad.cds.lifecycle.ActivityTracker;
import com.qx.wuji.ad.cds.impl.AdLoader;
import com.qx.wuji.ad.cds.utils.AdConfigUtils;

public class AdServiceFactory {

    public static AdLoadCallback createService(@NonNull Context context, AdConfig config) {
        ActivityTracker tracker = ActivityTracker.getInstance();
        tracker.register(context);
        AdConfigUtils.init(config);
        return new AdLoader(context);
    }

}
