/*
 * Implements the storage contract by sending every read and write through the application's
 * ContentResolver to the PMS content provider. A MapperRegistry supplies, for each model class,
 * the provider URI and the mapper that turns objects into ContentValues and turns cursor rows back
 * into objects. Download tasks are matched by the b_id column and app records by p_id. Exceptions
 * inside each method's try block are caught, printed only when PmsConfig.DEBUG is set, and
 * reported as false or null.
 */
package com.qx.wuji.pms.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.qx.wuji.ApplicationHolder;
import com.qx.wuji.pms.PmsConfig;
import com.qx.wuji.pms.database.mapper.BaseMapper;
import com.qx.wuji.pms.database.mapper.MapperRegistry;
import com.qx.wuji.pms.database.provider.PmsProvider;
import com.qx.wuji.pms.model.ComponentTask;
import com.qx.wuji.pms.model.DownloadTask;
import com.qx.wuji.pms.model.PMSAppInfo;
import com.qx.wuji.pms.model.PackageInfo2;
import com.qx.wuji.pms.model.PluginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProviderPmsDatabase extends PmsDatabase {

    /**
     * Built once per instance and only read afterwards. Lookups go by exact class, so an
     * unregistered type yields a null mapper or URI, and the exception that follows is caught as a
     * failure.
     */
    private MapperRegistry registry;

    ProviderPmsDatabase() {
        registry = new MapperRegistry();
    }

    @Override
    public <T extends DownloadTask> boolean insert2(T task) {
        return insertEntity(task);
    }

    @Override
    public <T extends DownloadTask> boolean delete2(T task) {
        return deleteEntity(task);
    }

    @Override
    public <T extends DownloadTask> boolean deleteById(Class<T> type, String taskId) {
        try {
            Uri uri = registry.getUri(type);
            String[] selectionArgs = new String[]{
                    (taskId)
            };
            // Succeeds when at least one row matched taskId in b_id. Deleting an id that has no
            // rows returns false.
            int row = ApplicationHolder.getContext().getContentResolver().delete(uri,
                    "b_id =? ", selectionArgs);
            if (row > 0) {
                return true;
            }
        } catch (Exception e) {
            if (PmsConfig.DEBUG) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean updateErrCode(String key, int errCode) {
        // A null or empty key returns false without touching the provider.
        if (!TextUtils.isEmpty(key)) {
            try {
                Uri uri = registry.getUri(PMSAppInfo.class);
                ContentValues values = new ContentValues();
                values.put("err_cd", errCode);
                String[] selectionArgs = new String[]{
                        (key)
                };
                // Only the err_cd column changes. Every row whose p_id equals key gets the new
                // code, and zero matching rows count as failure.
                int row = ApplicationHolder.getContext().getContentResolver().update(uri, values,
                        "p_id =? ", selectionArgs);
                if (row > 0) {
                    return true;
                }
            } catch (Exception e) {
                if (PmsConfig.DEBUG) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        return false;
    }

    @Override
    public boolean deleteAppInfo(String key) {
        // Unlike updateErrCode, the key is not checked first, so an empty key goes to the provider
        // as an ordinary selection argument.
        try {
            Uri uri = registry.getUri(PMSAppInfo.class);
            String[] selectionArgs = new String[]{
                    (key)
            };
            int row = ApplicationHolder.getContext().getContentResolver().delete(uri,
                    "p_id =? ", selectionArgs);
            if (row > 0) {
                return true;
            }
        } catch (Exception e) {
            if (PmsConfig.DEBUG) {
                e.printStackTrace();
            }
            return false;
        }

        return false;
    }

    @Override
    public boolean insertAppInfo(PMSAppInfo appInfo) {
        try {
            // The mapper and URI are looked up by the runtime class of appInfo, so a subclass of
            // PMSAppInfo that is not in the registry fails here. A null appInfo throws here and is
            // reported as false.
            BaseMapper mapper = registry.getMapper(appInfo.getClass());
            Uri uri = registry.getUri(appInfo.getClass());
            ContentValues values = mapper.toContentValues(appInfo);
            Uri resultUri = ApplicationHolder.getContext().getContentResolver().insert(uri, values);
            // ContentUris.parseId reads the last path segment of the returned URI as the new row
            // id. A non-numeric segment throws and is caught, and an id of zero or less is treated
            // as a failed insert.
            if (resultUri != null && ContentUris.parseId(resultUri) > 0) {
                return true;
            }
        } catch (Exception e) {
            if (PmsConfig.DEBUG) {
                e.printStackTrace();
            }
            return false;
        }

        return false;
    }

    @Override
    public PMSAppInfo getAppInfo(String key) {
        return queryAppInfo(key);
    }

    @Override
    public Map<String, PMSAppInfo> getAllAppInfos() {
        Map<String, PMSAppInfo> appInfoMap = new HashMap<>();
        // With no selection and no sort order, every app row is read. queryList returns null on
        // error, which leaves the map empty.
        List<PMSAppInfo> infos = queryList(PMSAppInfo.class, null, null,
                null);
        if (infos != null && infos.size() > 0) {
            for (PMSAppInfo info : infos) {
                if (info != null) {
                    // Keyed by appId, so if two rows share an appId, the one later in the cursor
                    // replaces the earlier one.
                    appInfoMap.put(info.appId, info);
                }
            }
        }
        return appInfoMap;
    }

    // Inserts all given records in one batch; any missing result counts as failure.
    @Override
    public boolean saveAll(PluginInfo pluginInfo, List<PackageInfo2> packageInfos, final ComponentTask task, PMSAppInfo pmsAppInfo) {
        // Operations are queued in a fixed order: the plugin, then each package, then the
        // component task, then the app record. Null or empty arguments are skipped.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        if (pluginInfo != null) {
            BaseMapper mapper = registry.getMapper(PluginInfo.class);
            Uri uri = registry.getUri(PluginInfo.class);
            ContentValues values = mapper.toContentValues(pluginInfo);
            operationList.add(ContentProviderOperation.newInsert(uri)
                    .withValues(values).build());
        }
        if (packageInfos != null && !packageInfos.isEmpty()) {
            BaseMapper mapper = registry.getMapper(PackageInfo2.class);
            for (PackageInfo2 info : packageInfos) {
                Uri uri = registry.getUri(PackageInfo2.class);
                ContentValues values = mapper.toContentValues(info);
                operationList.add(ContentProviderOperation.newInsert(uri)
                        .withValues(values).build());
            }
        }
        if (task != null) {
            BaseMapper mapper = registry.getMapper(ComponentTask.class);
            Uri uri = registry.getUri(ComponentTask.class);
            ContentValues values = mapper.toContentValues(task);
            operationList.add(ContentProviderOperation.newInsert(uri)
                    .withValues(values).build());
        }
        if (pmsAppInfo != null) {
            BaseMapper mapper = registry.getMapper(PMSAppInfo.class);
            Uri uri = registry.getUri(PMSAppInfo.class);
            ContentValues values = mapper.toContentValues(pmsAppInfo);
            operationList.add(ContentProviderOperation.newInsert(uri)
                    .withValues(values).build());
        }
        try {
            // All queued inserts go to the provider in one applyBatch call under
            // PmsProvider.AUTHORITY. Errors raised while mapping and queueing happen outside this
            // try block, so they propagate to the caller.
            ContentProviderResult[] results = ApplicationHolder.getContext().getContentResolver()
                    .applyBatch(PmsProvider.AUTHORITY, operationList);
            if (results != null) {
                for (ContentProviderResult result : results) {
                    // An insert result normally carries a URI, so a result with neither a URI nor
                    // a count is taken as a failed step, and the whole call returns false. An
                    // empty results array passes the loop and returns true.
                    if (result == null ||
                            (result.uri == null &&
                                    result.count == null)) {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            if (PmsConfig.DEBUG) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    /**
     * Follows the same flow as insertAppInfo for any registered DownloadTask class: it maps the
     * task to values, inserts them at the class's URI and requires a positive row id in the
     * returned URI.
     */
    public <T extends DownloadTask> boolean insertEntity(T task) {
        try {
            BaseMapper mapper = registry.getMapper(task.getClass());
            Uri uri = registry.getUri(task.getClass());
            ContentValues values = mapper.toContentValues(task);
            Uri resultUri = ApplicationHolder.getContext().getContentResolver().insert(uri, values);
            if (resultUri != null && ContentUris.parseId(resultUri) > 0) {
                return true;
            }
        } catch (Exception e) {
            if (PmsConfig.DEBUG) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    public <T extends DownloadTask> boolean deleteEntity(T task) {
        try {
            Uri uri = registry.getUri(task.getClass());
            String[] selectionArgs = new String[]{
                    (task.taskId)
            };
            // Deletes by the task's taskId in b_id, so the object only needs taskId set. The table
            // is chosen from the task's runtime class.
            int row = ApplicationHolder.getContext().getContentResolver().delete(uri,
                    "b_id =? ", selectionArgs);
            if (row > 0) {
                return true;
            }
        } catch (Exception e) {
            if (PmsConfig.DEBUG) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    public PMSAppInfo queryAppInfo(String key) {
        try {
            BaseMapper mapper = registry.getMapper(PMSAppInfo.class);
            Uri uri = registry.getUri(PMSAppInfo.class);
            String[] selectionArgs = new String[]{
                    (key)
            };
            // Rows are sorted by v_c descending and the mapper reads only the first one, so when
            // several rows share a p_id the highest version code wins. For example, rows with v_c
            // 3 and 5 return the one with 5.
            Cursor cursor = ApplicationHolder.getContext().getContentResolver().query(
                    uri, null, "p_id =? ",
                    selectionArgs, "v_c DESC");
            if (cursor != null) {
                try {
                    // The finally block closes the cursor whether mapping succeeds or throws. An
                    // empty cursor maps to null.
                    return (PMSAppInfo) mapper.toObject(cursor);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (PmsConfig.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    /**
     * Generic query helper: the selection, arguments and sort order go to the provider unchanged,
     * and passing null for all three reads the whole table. Returns the mapper's list, or null if
     * the provider returned no cursor or anything threw.
     */
    public <T> List<T> queryList(Class<T> type, String selection,
                                   String[] selectionArgs, String sortOrder) {
        try {
            BaseMapper<T> mapper = registry.getMapper(type);
            Uri uri = registry.getUri(type);
            Cursor cursor = ApplicationHolder.getContext().getContentResolver().query(
                    uri, null, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                try {
                    return (List<T>) mapper.toList(cursor);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (PmsConfig.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }
}
