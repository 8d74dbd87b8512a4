package com.qx.wuji.pms.callback;

import com.qx.wuji.pms.model.PmsError;
import com.qx.wuji.pms.utils.PkgDownloadList;

/**
 * Told how a PMS fetch went, by the handler that read the answer.
 */
public interface PmsCallback {

    void onFetchSuccess();

    void onFetchError(PmsError error);

    void onResult(Object result);

    void onNoPackage();

    void onPackagesFound(PkgDownloadList packages);

    void onBaseCoreVersionUpdated();
}
