/*
 * Parses a max-age response, stores its max age for the request's type, and collects the version
 * info into a download list. An empty list reports onNoPackage. Otherwise the list goes to
 * onPackagesFound, and then the whole response goes to AdCallbacks.notifyCallback.
 */
package com.qx.wuji.pms.handler;

import com.qx.wuji.pms.cache.CacheExpiryUtils;
import com.qx.wuji.pms.callback.PmsCallback;
import com.qx.wuji.pms.model.HandleResult;
import com.qx.wuji.pms.network.LaunchStatusDelegation;
import com.qx.wuji.pms.network.callback.AdCallbacks;
import com.qx.wuji.pms.request.BaseRequest;
import com.qx.wuji.pms.response.MaxAgeInfo;
import com.qx.wuji.pms.utils.PkgDownloadList;
import com.qx.wuji.pms.utils.ResponseParser;

public class CacheAndPublishHandler extends LaunchStatusDelegation<MaxAgeInfo> {
    public CacheAndPublishHandler(PmsCallback launchStatus, BaseRequest request) {
        super(launchStatus, request);
    }

    protected HandleResult handle(MaxAgeInfo data) {
        this.launchStatus.onFetchSuccess();
        // The max age is saved before the package check, so it is recorded whether or not any
        // package is found.
        CacheExpiryUtils.setMaxAge(this.request.getType(), data.maxAge);
        PkgDownloadList download = new PkgDownloadList();
        collectPackage(data.versionInfo, download);
        if (download.getCount() == 0) {
            this.launchStatus.onNoPackage();
        } else {
            this.launchStatus.onPackagesFound(download);
            // Notification happens only after the packages have been reported and only when the
            // list is non-empty.
            AdCallbacks.notifyCallback(data, this.launchStatus);
        }
        return null;
    }

    protected boolean check(MaxAgeInfo data) {
        if (data == null) {
            return false;
        }
        // A response with no versionInfo still passes; only a versionInfo that is present must
        // pass its own checkValid.
        if (data.versionInfo == null || data.versionInfo.checkValid()) {
            return true;
        }
        return false;
    }

    protected MaxAgeInfo parse(String str) {
        return ResponseParser.parseMaxAgeInfo(str);
    }
}
