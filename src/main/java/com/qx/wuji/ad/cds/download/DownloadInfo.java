/*
 * Holds one ad app's download data: identity fields fixed by the constructor, plus id, status,
 * file path and byte counts that DownloadHelper and its callers fill in later. getDesc turns the
 * URL and MD5 into the task description that DownloadHelper writes when queuing and searches for
 * when refreshing.
 */
package com.qx.wuji.ad.cds.download;

import android.net.Uri;

import com.base.log.Logger;

import org.json.JSONObject;

public class DownloadInfo {
    private String appMd5;
    private String appName;
    private long downedBytes;
    private Uri downloadPath;
    private long downloadId;
    private int downloadStatus;
    private String dlUrl;
    private String iconUrl;
    private String packageName;
    private long totalBytes;

    /**
     * Starts at status 1 and id -1; DownloadHelper treats any id not above 0 as unknown and
     * searches by description instead.
     */
    public DownloadInfo(String appName, String packageName, String dlUrl, String iconUrl, String appMd5) {
        this.downloadStatus = 1;
        this.downloadId = -1;
        this.appName = appName;
        this.packageName = packageName;
        this.dlUrl = dlUrl;
        this.iconUrl = iconUrl;
        this.appMd5 = appMd5;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getDlUrl() {
        return this.dlUrl;
    }

    public void setDlUrl(String adlUrl) {
        this.dlUrl = adlUrl;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getAppMd5() {
        return this.appMd5;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadStatus() {
        return this.downloadStatus;
    }

    public long getDownloadId() {
        return this.downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setDownloadPath(Uri downloadPath) {
        this.downloadPath = downloadPath;
    }

    public Uri getDownloadPath() {
        return this.downloadPath == null ? null : this.downloadPath;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getDownedBytes() {
        return this.downedBytes;
    }

    public void setDownedBytes(long downedBytes) {
        this.downedBytes = downedBytes;
    }

    /**
     * Builds the JSON fresh on every call, so equal URL and MD5 give the same text for
     * DownloadHelper's exact "description=?" match; on a JSON error it logs and returns an empty
     * string.
     */
    public String getDesc() {
        String dsc = "";
        try {
            JSONObject jDsc = new JSONObject();
            jDsc.put("dlUrl", getDlUrl());
            jDsc.put("appMd5", getAppMd5());
            return jDsc.toString();
        } catch (Exception e) {
            Logger.error(e);
            return dsc;
        }
    }
}
