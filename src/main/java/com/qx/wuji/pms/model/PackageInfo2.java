package com.qx.wuji.pms.model;

/**
 * An app's main or sub package.
 */
public class PackageInfo2 extends DownloadTask {
    public boolean independent;
    public String pkgName;
    public String appId;
}
