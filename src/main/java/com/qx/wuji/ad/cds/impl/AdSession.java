/*
 * Carries one ad's result, info, download controller, reward listener and stats listener to the
 * reward activity, which reads them through the getters. Listener registration is passed on to the
 * download controller and does nothing when there is none. Events, including onFailed, go to
 * AdReportUtils.report with the raw result.
 */
package com.qx.wuji.ad.cds.impl;

import com.qx.wuji.ad.cds.api.AdInfo;
import com.qx.wuji.ad.cds.api.DownloadInfo;
import com.qx.wuji.ad.cds.api.EventListener2;
import com.qx.wuji.ad.cds.api.EventReporter;
import com.qx.wuji.ad.cds.api.VideoEventListener;
import com.qx.wuji.ad.cds.api.VideoPlayListener;
import com.qx.wuji.ad.cds.entity.WujiAdResponseBean;
import com.qx.wuji.ad.cds.request.AdReportUtils;

/**
 *  广告请求上下文信息传递
 */
public class AdSession implements EventReporter {
    private WujiAdResponseBean.ResultBean adsResult;
    private AdInfo adInfo;
    private DownloadAdController downloadController;
    private VideoPlayListener rewardListener;
    private EventListener2 statsListener;

    public DownloadInfo getDownloadController() {
        return downloadController;
    }

    public void addListener(VideoEventListener listener) {
        if (downloadController != null) {
            downloadController.addListener(listener);
        }
    }

    public void removeListener(VideoEventListener listener) {
        if (downloadController != null) {
            downloadController.removeListener(listener);
        }
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public VideoPlayListener getRewardListener() {
        return rewardListener;
    }

    /**
     * 事件行为上报回调
     */
    @Override
    public void onFailed(String action) {
        onEvent(action, null);
    }

    public EventListener2 getStatsListener() {
        return statsListener;
    }


    @Override
    public void onEvent(String action, Object obj) {
        // obj may be null, as it is when onFailed calls this.
        AdReportUtils.report(action, adsResult, obj);
    }
}
