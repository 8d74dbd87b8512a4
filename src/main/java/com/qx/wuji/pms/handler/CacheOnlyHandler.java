/*
 * Same flow as the publishing handler but with no AdCallbacks step. It parses a max-age response,
 * saves the max age for the request type, collects the version info, and reports either
 * onNoPackage or onPackagesFound.
 */
package com.qx.wuji.pms.handler;

import com.qx.wuji.pms.cache.CacheExpiryUtils;
import com.qx.wuji.pms.callback.PmsCallback;
import com.qx.wuji.pms.model.HandleResult;
import com.qx.wuji.pms.network.LaunchStatusDelegation;
import com.qx.wuji.pms.request.BaseRequest;
import com.qx.wuji.pms.response.MaxAgeInfo;
import com.qx.wuji.pms.utils.PkgDownloadList;
import com.qx.wuji.pms.utils.ResponseParser;

public class CacheOnlyHandler extends LaunchStatusDelegation<MaxAgeInfo> {
    public CacheOnlyHandler(PmsCallback launchStatus, BaseRequest request) {
        super(launchStatus, request);
    }

    protected HandleResult handle(MaxAgeInfo data) {
        this.launchStatus.onFetchSuccess();
        // Saved before collecting, so the expiry setting is updated even when the response carries
        // no package.
        CacheExpiryUtils.setMaxAge(this.request.getType(), data.maxAge);
        PkgDownloadList download = new PkgDownloadList();
        collectPackage(data.versionInfo, download);
        if (download.getCount() == 0) {
            this.launchStatus.onNoPackage();
        } else {
            this.launchStatus.onPackagesFound(download);
        }
        return null;
    }

    protected boolean check(MaxAgeInfo data) {
        if (data == null) {
            return false;
        }
        // A missing versionInfo is accepted, and a null data is rejected before this point.
        if (data.versionInfo == null || data.versionInfo.checkValid()) {
            return true;
        }
        return false;
    }

    protected MaxAgeInfo parse(String str) {
        return ResponseParser.parseMaxAgeInfo(str);
    }
}
