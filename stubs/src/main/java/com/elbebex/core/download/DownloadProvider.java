package com.elbebex.core.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.elbebex.core.model.DownloadContract;

/**
 * Stand-in for the host app's download table at {@link DownloadContract#CONTENT_URI}: the download manager's rows in
 * the table's own terms (raw status 190 pending, 192 running, 193 paused, 200 done, 491 failed), copied into a SQLite
 * table at each call so that the callers' selections run as SQL. An update that sets status 190 starts its rows again.
 */
public class DownloadProvider extends ContentProvider {
    private SQLiteDatabase table;

    @Override
    public boolean onCreate() {
        table = SQLiteDatabase.create(null);
        table.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY, title TEXT, description TEXT, _data TEXT,"
                + " icon TEXT, status INTEGER, reason INTEGER, total_bytes INTEGER, current_bytes INTEGER)");
        return true;
    }

    /** Copies the download manager's rows into the table. */
    private void copyRows() {
        table.delete("downloads", null, null);
        for (DownloadManager.Row row : DownloadManager.rows.values()) {
            ContentValues values = new ContentValues();
            values.put("_id", row.id);
            values.put("title", row.file.getName());
            values.put("description", row.request.description);
            values.put("_data", row.file.getPath());
            values.put("icon", row.request.iconUrl);
            values.put("status", row.status == 1 ? 190 : row.status == 2 ? 192 : row.status == 4 ? 193 : row.status == 8 ? 200 : 491);
            values.put("reason", 0);
            values.put("total_bytes", row.total);
            values.put("current_bytes", row.done);
            table.insert("downloads", null, values);
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        copyRows();
        Cursor cursor = table.query("downloads", projection, selection, selectionArgs, null, null, sortOrder);
        cursor.getCount(); // reads the rows before the next call replaces them
        cursor.setNotificationUri(getContext().getContentResolver(), DownloadContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        copyRows();
        int count = 0;
        try (Cursor cursor = table.query("downloads", new String[]{"_id"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                count++;
                if (Integer.valueOf(190).equals(values.getAsInteger("status"))) {
                    new DownloadManager(getContext()).resumeDownload(cursor.getLong(0));
                }
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
