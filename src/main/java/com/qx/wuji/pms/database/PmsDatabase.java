/*
 * Declares the storage operations for download tasks and app records and hands out one shared
 * instance, created lazily as a ProviderPmsDatabase the first time getInstance is called.
 */
package com.qx.wuji.pms.database;

import com.qx.wuji.pms.model.ComponentTask;
import com.qx.wuji.pms.model.DownloadTask;
import com.qx.wuji.pms.model.PMSAppInfo;
import com.qx.wuji.pms.model.PackageInfo2;
import com.qx.wuji.pms.model.PluginInfo;

import java.util.List;
import java.util.Map;

public abstract class PmsDatabase {

    /**
     * Volatile so that a thread reading a non-null value outside the lock also sees the fully
     * constructed object.
     */
    private static volatile PmsDatabase instance = null;

    protected PmsDatabase() {
    }

    public static PmsDatabase getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (PmsDatabase.class) {
                if (instance == null) {
                    instance = new ProviderPmsDatabase();
                }
            }
        }
        return instance;
    }

    public abstract <T extends DownloadTask> boolean insert2(T task);

    public abstract <T extends DownloadTask> boolean delete2(T task);

    public abstract <T extends DownloadTask> boolean deleteById(Class<T> type, String taskId);

    public abstract boolean updateErrCode(String appKey, int errCode);

    public abstract boolean deleteAppInfo(String appKey);

    public abstract boolean insertAppInfo(PMSAppInfo appInfo);

    public abstract PMSAppInfo getAppInfo(String key);

    public abstract Map<String, PMSAppInfo> getAllAppInfos();

    public abstract boolean saveAll(PluginInfo pluginInfo,
                                    List<PackageInfo2> packageInfos,
                                    ComponentTask componentTask,
                                    PMSAppInfo pmsAppInfo);
}
