package com.qx.wuji.pms.download;

import com.qx.wuji.pms.model.DownloadTask;
import com.qx.wuji.pms.model.PMSPkgStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages a fetch found, each with its download status. PkgDownloadList is the same list under
 * the name the handlers use.
 */
public class PackageDownloadInfo {
    private final List<PackageItem> items = new ArrayList<>();

    public static class PackageItem {
        private final DownloadTask task;
        private final PMSPkgStatus status;

        public PackageItem(DownloadTask task, PMSPkgStatus status) {
            this.task = task;
            this.status = status;
        }

        public DownloadTask getPackage() {
            return task;
        }
    }

    public void add(PackageItem item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public boolean hasPackages() {
        return !items.isEmpty();
    }

    public List<PackageItem> getPackageItems() {
        return items;
    }
}
