package com.qx.wuji.apps.core.pms;

import com.qx.wuji.apps.error.ErrorInfo;
import com.qx.wuji.pms.callback.PmsCallback;
import com.qx.wuji.pms.download.PackageDownloadInfo;
import com.qx.wuji.pms.model.ComponentTask;
import com.qx.wuji.pms.model.PmsError;
import com.qx.wuji.pms.utils.PkgDownloadList;

/**
 * A PMS callback for a caller that downloads the packages a fetch finds: they reach it through
 * onPrepareDownload. The other events do nothing unless overridden.
 */
public abstract class PmsDownloadCallback implements PmsCallback {

    protected abstract int getCategory();

    protected abstract PMSDownloadType getDownloadType();

    protected abstract String getFrameworkDownloadPath();

    protected abstract ErrorInfo onPackageDownloaded(ComponentTask componentTask);

    public void onPrepareDownload(PackageDownloadInfo downloadInfo) {
    }

    @Override
    public void onPackagesFound(PkgDownloadList packages) {
        onPrepareDownload(packages);
    }

    @Override
    public void onFetchError(PmsError error) {
    }

    @Override
    public void onFetchSuccess() {
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onNoPackage() {
    }

    @Override
    public void onBaseCoreVersionUpdated() {
    }
}
