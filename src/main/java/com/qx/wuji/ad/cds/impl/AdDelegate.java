/*
 * Wraps one ad result from a response. It builds an AdInfoImpl from the result and, when that info
 * has both a download URL and a package name, a DownloadAdController for the app with this object
 * as its reporter. Each event it receives is passed, together with the raw result, to
 * AdReportUtils.report.
 */
package com.qx.wuji.ad.cds.impl;

import android.text.TextUtils;

import com.qx.wuji.ad.cds.api.AdInfo;
import com.qx.wuji.ad.cds.api.AdMarker;
import com.qx.wuji.ad.cds.api.EventReporter;
import com.qx.wuji.ad.cds.download.DownloadTask;
import com.qx.wuji.ad.cds.entity.WujiAdResponseBean;
import com.qx.wuji.ad.cds.request.AdReportUtils;

/**
 *  广告平台对接实现
 */
public class AdDelegate implements EventReporter, AdMarker {
    private WujiAdResponseBean.ResultBean adsResult;
    private AdInfo adInfo;
    private DownloadAdController downloadController;

    public AdDelegate(WujiAdResponseBean.ResultBean result) {
        adsResult = result;
        adInfo = new AdInfoImpl(adsResult);
        // If either value is empty, no controller is built and downloadController stays null.
        if (!TextUtils.isEmpty(adInfo.getDlUrl()) && !TextUtils.isEmpty(adInfo.getPackageName())) {
            DownloadTask dtm = new DownloadTask(adInfo.getAppName(), adInfo.getPackageName(), adInfo.getDlUrl(),
                    adInfo.getIconUrl(), adInfo.getAppMd5());
            // 绑定下载过程监听
            downloadController = new DownloadAdController(dtm, this);
        }
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public void onFailed(String action) {
        // onFailed sends the action with a null payload.
        onEvent(action, null);
    }

    @Override
    public void onEvent(String action, Object obj) {
        AdReportUtils.report(action, adsResult, obj);
    }

    public WujiAdResponseBean.ResultBean getAdsResult() {
        return adsResult;
    }
}
