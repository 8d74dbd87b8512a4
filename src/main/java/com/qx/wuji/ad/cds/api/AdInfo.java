/*
 * Read-only view of one ad's text, media, click, app and download fields, plus setMuted for video.
 * getExpired and getCreateTime give the ad's validity period and creation time; no unit is fixed
 * here.
 */
package com.qx.wuji.ad.cds.api;

public interface AdInfo {

    String getAdId();

    String getTitle();

    String getSubtitle();

    String getDescription();

    String getIconUrl();

    String getImageUrl();

    String getVideoUrl();

    boolean isVideo();

    String getClickUrl();

    int getActionType();

    void setMuted(boolean muted);

    /**
     * @return 广告有效期
     */
    int getExpired();

    /**
     * @return 广告创建时间
     */
    long getCreateTime();

    String getAppName();

    String getAppMd5();

    String getPackageName();

    String getDlUrl();

    String getButtonText();

    String getType();

    float getAwardCountdown();

    String getBrand();

}
