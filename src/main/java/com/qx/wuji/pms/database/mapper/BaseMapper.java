/*
 * Base class for the mappers that turn model objects into ContentValues and turn cursor rows back
 * into objects. Besides the three conversion methods that each subclass provides, it holds the
 * column mapping shared by all DownloadTask fields. buildValues writes that mapping and
 * fillDownloadTask reads it, and subclasses add their own columns on top.
 */
package com.qx.wuji.pms.database.mapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.qx.wuji.pms.model.DownloadTask;

import java.util.List;

public abstract class BaseMapper<T> {
    public abstract ContentValues toContentValues(T model);

    /**
     * The method declares its own T, which hides the class's T, so the caller picks the result
     * type. ProviderPmsDatabase casts the result itself.
     */
    public abstract <T> T toObject(Cursor cursor) throws SQLException;

    public abstract <T> List<T> toList(Cursor cursor) throws SQLException;

    // Returns false when the row has no task id.
    protected boolean fillDownloadTask(Cursor cursor, DownloadTask task) {
        // A null cursor returns false and leaves task untouched. Otherwise the current row is read
        // without moving the cursor.
        if (cursor != null) {
            int idx_b_id = cursor.getColumnIndex("b_id");
            int idx_category = cursor.getColumnIndex("cate");
            int idx_version_name = cursor.getColumnIndex("v_n");
            int idx_version_code = cursor.getColumnIndex("v_c");
            int idx_size = cursor.getColumnIndex("s");
            int idx_md5 = cursor.getColumnIndex("m");
            int idx_sign = cursor.getColumnIndex("sn");
            int idx_url = cursor.getColumnIndex("url");
            int idx_id = cursor.getColumnIndex("_id");
            int idx_file_path = cursor.getColumnIndex("f_pth");
            int idx_current_size = cursor.getColumnIndex("cur_sz");
            int idx_create_time = cursor.getColumnIndex("cr_tm");
            int idx_update_time = cursor.getColumnIndex("updt_tm");
            int idx_state = cursor.getColumnIndex("st");

            String taskId = cursor.getString(idx_b_id);
            // An empty or null b_id rejects the row before any field is set, so a rejected task
            // keeps its default values.
            if (TextUtils.isEmpty(taskId)) {
                return false;
            }

            task.taskId = taskId;
            task.category = cursor.getInt(idx_category);
            task.versionName = cursor.getString(idx_version_name);
            task.versionCode = cursor.getInt(idx_version_code);
            task.size = cursor.getLong(idx_size);
            task.md5 = cursor.getString(idx_md5);
            task.sign = cursor.getString(idx_sign);
            task.downloadUrl = cursor.getString(idx_url);
            task.filePath = cursor.getString(idx_file_path);
            task.currentSize = cursor.getLong(idx_current_size);
            task.createTime = cursor.getLong(idx_create_time);
            task.updateTime = cursor.getLong(idx_update_time);
            // _id is read back into task.id, but buildValues never writes it, so the id always
            // comes from the stored row.
            task.id = cursor.getLong(idx_id);
            task.state = cursor.getInt(idx_state);
            return true;
        }
        return false;
    }

    /**
     * Writes the shared task columns under the same names fillDownloadTask reads, except _id.
     * Subclasses call this first and then add their own columns.
     */
    public ContentValues buildValues(DownloadTask downloadTask) {
        ContentValues values = new ContentValues();
        values.put("b_id", downloadTask.taskId);
        values.put("cate", downloadTask.category);
        values.put("v_n", downloadTask.versionName);
        values.put("v_c", downloadTask.versionCode);
        values.put("s", downloadTask.size);
        values.put("m", downloadTask.md5);
        values.put("sn", downloadTask.sign);
        values.put("url", downloadTask.downloadUrl);
        values.put("f_pth", downloadTask.filePath);
        values.put("cur_sz", downloadTask.currentSize);
        values.put("cr_tm", downloadTask.createTime);
        values.put("updt_tm", downloadTask.updateTime);
        values.put("st", downloadTask.state);
        return values;
    }
}
