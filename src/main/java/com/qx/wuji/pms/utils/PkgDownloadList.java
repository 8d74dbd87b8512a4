/*
 * Adds no fields or behaviour, so any PkgDownloadList can be passed where a PackageDownloadInfo is
 * expected.
 */
package com.qx.wuji.pms.utils;

import com.qx.wuji.pms.download.PackageDownloadInfo;
import com.qx.wuji.pms.model.DownloadTask;
import com.qx.wuji.pms.model.PMSPkgStatus;

/**
 * The handlers' name for PackageDownloadInfo.
 */
public class PkgDownloadList extends PackageDownloadInfo {

    /**
     * Item only forwards to PackageItem, so items read back through getPackageItems are plain
     * PackageItems.
     */
    public static class Item extends PackageItem {
        public Item(DownloadTask task, PMSPkgStatus status) {
            super(task, status);
        }
    }
}
