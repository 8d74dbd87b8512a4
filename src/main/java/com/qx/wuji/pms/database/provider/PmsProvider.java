/*
 * Backs the PMS store with one SQLite file, wuji_pms.db, holding four tables: three task tables
 * that share TASK_COLUMNS, each with its own extra columns, and app_info. Every call takes its
 * table from the URI's last path segment and passes the caller's projection, selection and values
 * straight to SQLite, so the provider adds no rules of its own beyond the table schema.
 */
package com.qx.wuji.pms.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the PMS tables: one per model, each under its own URI, with the columns the mappers use.
 * A task row is keyed by b_id and an app row by p_id and v_c; storing one again replaces it.
 */
public class PmsProvider extends ContentProvider {
    /**
     * Each URI below is this authority plus one table name, which table() reads back.
     */
    public static final String AUTHORITY = "com.qx.wuji.demo.test.pms";
    public static final Uri PLUGIN_INFO_URI = Uri.parse("content://" + AUTHORITY + "/plugin_info");
    public static final Uri PACKAGE_INFO_URI = Uri.parse("content://" + AUTHORITY + "/package_info");
    public static final Uri COMPONENT_TASK_URI = Uri.parse("content://" + AUTHORITY + "/component_task");
    public static final Uri APP_INFO_URI = Uri.parse("content://" + AUTHORITY + "/app_info");

    /**
     * ON CONFLICT REPLACE deletes the old row and inserts a new one, so storing a task with an
     * existing b_id gives it a new _id rather than updating it in place.
     */
    private static final String TASK_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, b_id TEXT UNIQUE ON CONFLICT REPLACE,"
            + " cate INTEGER, v_n TEXT, v_c INTEGER, s INTEGER, m TEXT, sn TEXT, url TEXT, f_pth TEXT, cur_sz INTEGER,"
            + " cr_tm INTEGER, updt_tm INTEGER, st INTEGER";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper only holds the schema here; the file is created and onCreate below runs on
        // the first getReadableDatabase or getWritableDatabase call.
        helper = new SQLiteOpenHelper(getContext(), "wuji_pms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE plugin_info (" + TASK_COLUMNS + ", pt INTEGER)");
                db.execSQL("CREATE TABLE package_info (" + TASK_COLUMNS + ", ind INTEGER, s_p_n TEXT, app_id TEXT)");
                db.execSQL("CREATE TABLE component_task (" + TASK_COLUMNS + ")");
                // "desc" is quoted because DESC is an SQL keyword. The pair (p_id, v_c) is unique,
                // so the same app at the same version code replaces its row, while a new version
                // code adds another row beside it.
                db.execSQL("CREATE TABLE app_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, p_id TEXT, p_k TEXT,"
                        + " p_sn INTEGER, v_c INTEGER, v_n TEXT, \"desc\" TEXT, p_st INTEGER, st_det TEXT, st_desc TEXT,"
                        + " res_dt TEXT, ic_url TEXT, p_n TEXT, svc_cate TEXT, subj_info TEXT, _t INTEGER, pkg_sz INTEGER,"
                        + " err_cd INTEGER, app_cate INTEGER, ori INTEGER, mx_ag INTEGER, c_tm INTEGER, wb_dm TEXT,"
                        + " wb_act TEXT, dm TEXT, sv_ext TEXT, UNIQUE (p_id, v_c) ON CONFLICT REPLACE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The table is the URI's last path segment.
     */
    private static String table(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having clause is used; the cursor comes straight from SQLite.
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 when the row is not stored; AUTOINCREMENT ids start at
        // 1, so any positive id means success and yields a URI such as .../package_info/7.
        return rowId > 0 ? ContentUris.withAppendedId(uri, rowId) : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
