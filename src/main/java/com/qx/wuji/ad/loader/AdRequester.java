/*
 * Sends one ad request at a time through an AdLoadCallback and reports the outcome to the caller's
 * AdCallback. requestAd first rejects a call while another request is pending, then builds
 * AdRequestParams from the runtime and sends it only when the network is connected. A static busy
 * flag is set when the request goes out and cleared by either outcome before the caller is
 * notified.
 */
package com.qx.wuji.ad.loader;

import android.content.Context;
import android.text.TextUtils;

import com.qx.wuji.ad.adsdk.AdRequestParams;
import com.qx.wuji.ad.cds.api.AdCallback;
import com.qx.wuji.ad.cds.api.AdLoadCallback;
import com.qx.wuji.ad.cds.api.AdMarker;
import com.qx.wuji.apps.runtime.AppRuntime;
import com.qx.wuji.apps.network.WujiAppNetworkUtils;
import com.qx.wuji.apps.runtime.AppPathManager;

public class AdRequester {

    private Context mContext;
    private static volatile boolean adRequesting = false;
    /**
     * Static, so one pending request blocks requests from every AdRequester instance, not just
     * this one.
     */
    private static volatile boolean customAdRequesting = false;
    private AdLoadCallback requester;

    public AdRequester(Context context, AdLoadCallback callback) {
        this.mContext = context;
        this.requester = callback;
    }

    public void requestAd(int adPosition, String template, int projectVersion, AdCallback callback) {
        // With a null callback the call does nothing and sends no request.
        if (null != callback) {
            if (customAdRequesting) {
                notifyFailure(callback, "3010005", "customAdRequesting true");
                return;
            }

            AdRequestParams params = buildRequest(adPosition, template, projectVersion);
            if (WujiAppNetworkUtils.isNetworkConnected(mContext)) {
                // Set only once the request is really sent; both outcomes below clear it before
                // notifying, so a callback may start the next request.
                customAdRequesting = true;
                requester.onLoad(params, new AdCallback() {
                    @Override
                    public void onReportEvent(String code, String msg) {
                        customAdRequesting = false;
                        notifyFailure(callback, code, msg);
                    }

                    @Override
                    public void onAdLoaded(AdMarker result) {
                        customAdRequesting = false;
                        notifySuccess(callback, result);
                    }
                });
            } else {
                // An offline request fails with 3010003 and leaves the busy flag untouched.
                notifyFailure(callback, "3010003", "WujiAppNetworkUtils.isNetworkConnected false");
            }

        }
    }

    private void notifyFailure(AdCallback callback, String code, String msg) {
        if (callback != null) {
            callback.onReportEvent(code, msg);
        }
    }

    private void notifySuccess(AdCallback callback, AdMarker marker) {
        if (callback != null) {
            callback.onAdLoaded(marker);
        }
    }

    /**
     * from is "wifigame_" or "wifimp_" plus the app key, for example "wifigame_abc" for a game
     * with app key abc. Without an AppRuntime instance, from and projectId stay null and
     * projectVersion keeps 4.
     */
    private AdRequestParams buildRequest(int adPosition, String template, int projectVersion) {
        AdRequestParams params = new AdRequestParams();
        params.setAdPosition(adPosition);
        params.setTemplate(template);
        AppRuntime manager = AppRuntime.getInstance();
        if (manager != null) {
            if (manager.isGame()) {
                params.setFrom("wifigame_" + manager.getAppKey());

            } else {
                params.setFrom("wifimp_" + manager.getAppKey());
            }

            String projectId = AppPathManager.getInstance().getProjectId();
            // An empty project id falls back to "wifikeycore".
            if (TextUtils.isEmpty(projectId)) {
                projectId = "wifikeycore";
            }
            params.setProjectId(projectId);
            params.setProjectVersion(projectVersion);
        }
        return params;
    }

}
