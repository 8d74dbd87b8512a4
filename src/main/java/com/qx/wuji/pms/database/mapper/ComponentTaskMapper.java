/*
 * Maps ComponentTask records to and from provider rows using only the shared DownloadTask columns
 * from BaseMapper, with no columns of its own.
 */
package com.qx.wuji.pms.database.mapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.qx.wuji.pms.model.ComponentTask;

import java.util.ArrayList;
import java.util.List;

public class ComponentTaskMapper extends BaseMapper<ComponentTask> {

    @Override
    public ContentValues toContentValues(ComponentTask model) {
        return toValues(model);
    }

    @Override
    public Object toObject(Cursor cursor) throws SQLException {
        return toComponentTask(cursor);
    }

    /**
     * Reads only the first row. Returns null for a null or empty cursor, or when that row has an
     * empty b_id.
     */
    public ComponentTask toComponentTask(Cursor cursor) {
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    ComponentTask componentTask = new ComponentTask();
                    if (fillDownloadTask(cursor, componentTask)) {
                        return componentTask;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rows with an empty b_id are skipped, so the list can be shorter than the cursor. For
     * example, three rows with one blank id give two tasks.
     */
    @Override
    public List<ComponentTask> toList(Cursor cursor) {
        List<ComponentTask> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        ComponentTask componentTask = new ComponentTask();
                        if (fillDownloadTask(cursor, componentTask)) {
                            list.add(componentTask);
                        }
                    } while (cursor.moveToNext());
                }
            }
        }
        return list;
    }

    /**
     * Delegates entirely to buildValues, so it writes the same columns that fillDownloadTask
     * reads.
     */
    public ContentValues toValues(ComponentTask componentTask) {
        return buildValues(componentTask);
    }

}
