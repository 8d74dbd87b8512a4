/*
 * Maps PluginInfo records to and from provider rows, using the shared DownloadTask columns plus a
 * pt column that holds pluginType.
 */
package com.qx.wuji.pms.database.mapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.qx.wuji.pms.model.PluginInfo;

import java.util.ArrayList;
import java.util.List;

public class PluginInfoMapper extends BaseMapper<PluginInfo> {

    @Override
    public ContentValues toContentValues(PluginInfo model) {
        return toValues(model);
    }

    @Override
    public Object toObject(Cursor cursor) throws SQLException {
        return toPluginInfo(cursor);
    }

    /**
     * Reads only the first row. Returns null for a null or empty cursor, or when that row has an
     * empty b_id.
     */
    public PluginInfo toPluginInfo(Cursor cursor) {
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    PluginInfo pluginInfo = new PluginInfo();
                    if (fillDownloadTask(cursor, pluginInfo)) {
                        // pluginType is set only after fillDownloadTask accepts the row, so a
                        // rejected row never reaches the pt column.
                        pluginInfo.pluginType = cursor.getInt(cursor.getColumnIndex("pt"));
                        return pluginInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Applies the same rules as toPluginInfo to each row. Rows with an empty b_id are skipped, so
     * the list can be shorter than the cursor.
     */
    @Override
    public List<PluginInfo> toList(Cursor cursor) {
        List<PluginInfo> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        PluginInfo pluginInfo = new PluginInfo();
                        if (fillDownloadTask(cursor, pluginInfo)) {
                            pluginInfo.pluginType = cursor.getInt(cursor.getColumnIndex("pt"));
                            list.add(pluginInfo);
                        }
                    } while (cursor.moveToNext());
                }
            }
        }
        return list;
    }

    public ContentValues toValues(PluginInfo pluginInfo) {
        // pt is added on top of the shared task columns from buildValues, under the name that both
        // readers use.
        ContentValues values = super.buildValues(pluginInfo);
        values.put("pt", pluginInfo.pluginType);
        return values;
    }

}
