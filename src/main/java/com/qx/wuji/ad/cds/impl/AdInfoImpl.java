/*
 * Adapts the first item of an ad result bean to the AdInfo interface. The constructor picks item
 * 0, its app entity and its video bean once. Most getters then return null, 0 or an empty string
 * when the part they read is missing. createTime is stamped at construction and, together with
 * getExpired, is what the reward activity uses to judge expiry.
 */
package com.qx.wuji.ad.cds.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qx.wuji.ad.cds.api.AdInfo;
import com.qx.wuji.ad.cds.entity.PangolinVideoBean;
import com.qx.wuji.ad.cds.entity.WujiAdResponseBean;

/**
 *  广告信息接口封装实现
 */
public class AdInfoImpl implements AdInfo {
    private WujiAdResponseBean.ResultBean adsResult;
    private WujiAdResponseBean.ResultBean.ItemBean resultItem;
    private WujiAdResponseBean.ResultBean.ItemBean.AppEntity app;
    private PangolinVideoBean pangolinVideo;
    private long createTime;
    private boolean actionReady;

    public AdInfoImpl(@NonNull WujiAdResponseBean.ResultBean bean) {
        this.resultItem = null;
        this.app = null;
        this.pangolinVideo = null;
        this.actionReady = false;
        this.adsResult = bean;
        // An empty item list leaves resultItem, app and pangolinVideo null, so every item-based
        // getter returns its default.
        if (adsResult != null && adsResult.item.size() > 0) {
            resultItem = adsResult.item.get(0);
        }
        if (resultItem != null) {
            app = resultItem.app;
            pangolinVideo = resultItem.pangolinVideo;
        }
        // 创建时间
        this.createTime = System.currentTimeMillis();
    }

    @Override
    public String getAdId() {
        return adsResult == null ? null : adsResult.id;
    }

    @Override
    public String getDescription() {
        return resultItem == null ? null : resultItem.digest;
    }

    @Override
    public String getType() {
        return adsResult == null ? null : String.valueOf(adsResult.template);
    }

    @Override
    public String getIconUrl() {
        return app == null ? null : app.icon;
    }

    @Override
    public String getTitle() {
        return resultItem == null ? null : resultItem.deeplinkUrl;
    }

    @Override
    public String getClickUrl() {
        return resultItem == null ? null : resultItem.url;
    }

    @Override
    public int getActionType() {
        return resultItem == null ? 0 : resultItem.action;
    }

    @Override
    public String getPackageName() {
        return app == null ? null : app.pkg;
    }

    @Override
    public String getAppName() {
        return app == null ? null : app.name;
    }

    @Override
    public String getAppMd5() {
        return resultItem == null ? null : resultItem.downloadMd5;
    }

    @Override
    public long getCreateTime() {
        // Returns 0 when there is no item, even though createTime is always set.
        return resultItem == null ? 0 : createTime;
    }

    @Override
    public int getExpired() {
        // validPeriod times 60: a validPeriod of 5 gives 300, which the reward activity multiplies
        // by 1000 as milliseconds.
        return resultItem == null ? 0 : adsResult.validPeriod * 60;
    }

    @Override
    public String getDlUrl() {
        return resultItem == null ? null : resultItem.dlUrl;
    }

    @Override
    public String getVideoUrl() {
        return pangolinVideo == null ? null : pangolinVideo.videoUrl;
    }

    @Override
    public String getSubtitle() {
        return pangolinVideo == null ? null : pangolinVideo.coverUrl;
    }

    @Override
    public float getAwardCountdown() {
        return pangolinVideo == null ? 0 : pangolinVideo.awardCountdown;
    }

    @Override
    public String getButtonText() {
        // A null or empty dsp both give "".
        return adsResult == null ? "" : TextUtils.isEmpty(adsResult.dsp) ? "" : adsResult.dsp;
    }

    @Override
    public String getImageUrl() {
        // Empty string when there is no item or no images; otherwise the url of the first image.
        return resultItem == null || resultItem.imgs == null || resultItem.imgs.isEmpty() ? "" : resultItem.imgs.get(0).url;
    }

    @Override
    public String getBrand() {
        String dpFallbackType = null;
        // The ext value is turned into text with toString, and a missing or empty value becomes
        // "1".
        if (adsResult.ext != null && adsResult.ext.containsKey("dp_fallback_type")) {
            dpFallbackType = adsResult.ext.get("dp_fallback_type").toString();
        }
        dpFallbackType = TextUtils.isEmpty(dpFallbackType) ? "1" : dpFallbackType;
        return dpFallbackType;
    }

    @Override
    public boolean isVideo() {
        // True when setMuted(true) has been called or when the item's action equals 0xc9.
        return actionReady || getActionType() == 0xc9;
    }

    @Override
    public void setMuted(boolean muted) {
        // Stores into actionReady, so this setter decides isVideo.
        this.actionReady = muted;
    }
}
