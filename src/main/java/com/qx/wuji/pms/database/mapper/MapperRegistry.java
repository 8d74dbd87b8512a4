/*
 * Pairs each of the four stored model classes with its mapper and its provider URI, filling both
 * maps once in the constructor.
 */
package com.qx.wuji.pms.database.mapper;

import android.net.Uri;

import com.qx.wuji.pms.database.provider.PmsProvider;
import com.qx.wuji.pms.model.ComponentTask;
import com.qx.wuji.pms.model.PMSAppInfo;
import com.qx.wuji.pms.model.PackageInfo2;
import com.qx.wuji.pms.model.PluginInfo;

import java.util.concurrent.ConcurrentHashMap;

public class MapperRegistry {
    /**
     * Keyed by exact class. Both maps are filled in init and never changed afterwards.
     */
    private ConcurrentHashMap<Class<?>, BaseMapper> mappers;
    private ConcurrentHashMap<Class<?>, Uri> uris;

    private void init() {
        mappers = new ConcurrentHashMap<>();
        uris = new ConcurrentHashMap<>();
        mappers.put(PluginInfo.class, new PluginInfoMapper());
        mappers.put(PackageInfo2.class, new PackageInfo2Mapper());
        mappers.put(ComponentTask.class, new ComponentTaskMapper());
        mappers.put(PMSAppInfo.class, new AppInfoMapper());
        uris.put(PluginInfo.class, PmsProvider.PLUGIN_INFO_URI);
        uris.put(PackageInfo2.class, PmsProvider.PACKAGE_INFO_URI);
        uris.put(ComponentTask.class, PmsProvider.COMPONENT_TASK_URI);
        uris.put(PMSAppInfo.class, PmsProvider.APP_INFO_URI);
    }

    public MapperRegistry() {
        init();
    }

    /**
     * Lookup uses the exact Class object, so a subclass or an unregistered type returns null.
     * ProviderPmsDatabase then throws on that null and reports the operation as failed.
     */
    public <T> BaseMapper<T> getMapper(Class<T> type) {
        return mappers.get(type);
    }

    public <T> Uri getUri(Class<T> type) {
        return uris.get(type);
    }
}
