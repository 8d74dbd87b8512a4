/*
 * Parses a package response that has four optional parts: check info, a file list, version info
 * and app info. check rejects the response if all are absent or if any present part fails
 * checkValid. handle collects the first three parts into one download list and processes the app
 * info. It then reports exactly one outcome: a base core version update, no package, or the
 * packages found followed by an AdCallbacks notification.
 */
package com.qx.wuji.pms.handler;

import com.qx.wuji.pms.callback.PmsCallback;
import com.qx.wuji.pms.model.HandleResult;
import com.qx.wuji.pms.model.PackageInfo2;
import com.qx.wuji.pms.network.LaunchStatusDelegation;
import com.qx.wuji.pms.network.callback.AdCallbacks;
import com.qx.wuji.pms.request.BaseRequest;
import com.qx.wuji.pms.response.PkgRequestInfo;
import com.qx.wuji.pms.utils.PkgDownloadList;
import com.qx.wuji.pms.utils.ResponseParser;

import java.util.Iterator;

public class PackageInfoHandler extends LaunchStatusDelegation<PkgRequestInfo> {
    public PackageInfoHandler(PmsCallback launchStatus, BaseRequest request) {
        super(launchStatus, request);
    }

    protected HandleResult handle(PkgRequestInfo data) {
        this.launchStatus.onFetchSuccess();
        PkgDownloadList struct = new PkgDownloadList();
        // Parts are appended in a fixed order: check info, then files, then version info.
        collectPackage(data.checkInfo, struct);
        collectPackage(data.files, struct);
        collectPackage(data.versionInfo, struct);
        handleAppInfo(data.appInfo);
        // The category 1 branch comes before the count test, so such apps never reach onNoPackage
        // or onPackagesFound even when the list has items.
        if (data.appInfo != null && data.appInfo.appCategory == 1) {
            // category 1 apps take their base core version from the returned version info
            data.appInfo.baseCoreVersion = data.versionInfo != null ? data.versionInfo.versionName : data.appInfo.baseCoreVersion;
            this.launchStatus.onBaseCoreVersionUpdated();
        } else if (struct.getCount() == 0) {
            this.launchStatus.onNoPackage();
        } else {
            this.launchStatus.onPackagesFound(struct);
            AdCallbacks.notifyCallback(data, this.launchStatus);
        }
        return null;
    }

    protected boolean check(PkgRequestInfo data) {
        if (data == null) {
            return false;
        }
        // An empty files list counts the same as a missing one, so a response with only an empty
        // list is rejected.
        if (data.checkInfo == null && (data.files == null || data.files.isEmpty()) && data.versionInfo == null && data.appInfo == null) {
            return false;
        }
        if (data.checkInfo != null && !data.checkInfo.checkValid()) {
            return false;
        }
        if (data.files != null) {
            // A single invalid file rejects the whole response.
            Iterator<PackageInfo2> it = data.files.iterator();
            while (it.hasNext()) {
                if (!it.next().checkValid()) {
                    return false;
                }
            }
        }
        if (data.versionInfo != null && !data.versionInfo.checkValid()) {
            return false;
        }
        // App info is checked last; when it is absent, everything above has already passed.
        if (data.appInfo == null || data.appInfo.checkValid()) {
            return true;
        }
        return false;
    }

    protected PkgRequestInfo parse(String str) {
        return ResponseParser.parsePkgRequestInfo(str);
    }
}
