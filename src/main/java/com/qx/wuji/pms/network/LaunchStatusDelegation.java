package com.qx.wuji.pms.network;

import com.qx.wuji.pms.callback.PmsCallback;
import com.qx.wuji.pms.database.PmsDatabase;
import com.qx.wuji.pms.model.DownloadTask;
import com.qx.wuji.pms.model.HandleResult;
import com.qx.wuji.pms.model.PMSAppInfo;
import com.qx.wuji.pms.model.PMSPkgStatus;
import com.qx.wuji.pms.model.PmsError;
import com.qx.wuji.pms.request.BaseRequest;
import com.qx.wuji.pms.utils.PkgDownloadList;

import java.util.List;

/**
 * Reads one PMS answer of type T: parse, check, then handle, which reports to the callback.
 * The packages and app info a handler collects are stored through PmsDatabase.
 */
public abstract class LaunchStatusDelegation<T> {
    protected PmsCallback launchStatus;
    protected BaseRequest request;

    public LaunchStatusDelegation(PmsCallback launchStatus, BaseRequest request) {
        this.launchStatus = launchStatus;
        this.request = request;
    }

    protected abstract HandleResult handle(T data);

    protected abstract boolean check(T data);

    protected abstract T parse(String str);

    /**
     * Returns false, after telling the callback, when the answer does not parse or fails the check.
     */
    public boolean onResponse(String body) {
        T data = parse(body);
        if (!check(data)) {
            launchStatus.onFetchError(new PmsError(-1, "invalid response"));
            return false;
        }
        handle(data);
        return true;
    }

    /**
     * Stores the task's row and lists it for download. A null task adds nothing.
     */
    protected void collectPackage(DownloadTask task, PkgDownloadList list) {
        if (task != null) {
            PmsDatabase.getInstance().insert2(task);
            list.add(new PkgDownloadList.Item(task, PMSPkgStatus.WAIT));
        }
    }

    protected void collectPackage(List<? extends DownloadTask> tasks, PkgDownloadList list) {
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                collectPackage(task, list);
            }
        }
    }

    protected void handleAppInfo(PMSAppInfo appInfo) {
        if (appInfo != null) {
            PmsDatabase.getInstance().insertAppInfo(appInfo);
        }
    }
}
