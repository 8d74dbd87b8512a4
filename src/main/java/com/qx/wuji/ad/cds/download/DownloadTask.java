package com.qx.wuji.ad.cds.download;

/** An advertised app's download, under the name the ad code gives it. */
public class DownloadTask extends DownloadInfo {
    public DownloadTask(String appName, String packageName, String dlUrl, String iconUrl, String appMd5) {
        super(appName, packageName, dlUrl, iconUrl, appMd5);
    }
}
