/*
 * Keeps a single shared SQLiteOpenHelper for the "cocos_client_sdk.db" database and defines the
 * schema of its "apps" table. getInstance creates the helper lazily. On every later call it checks
 * the open database's file name and rebuilds the helper when the name does not match. onUpgrade
 * steps through each version in turn.
 */
package com.cocos.game.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DB_NAME = "cocos_client_sdk.db";//数据库名
    private static final int DB_VERSION = 1;//数据库版本
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built helper to
     * other threads.
     */
    private static volatile DatabaseHelper mInstance = null;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The context is used only when a helper is built; later calls ignore their argument unless
     * the path check below forces a rebuild.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DatabaseHelper.class) {
                if (mInstance == null) {
                    mInstance = new DatabaseHelper(context);
                }
            }
        } else {
            // Opening the database here means every later call also opens or creates the file
            // before the path check.
            SQLiteDatabase db = mInstance.getReadableDatabase();
            String dbPath = db.getPath();
            if (!dbPath.endsWith(DB_NAME)) {
                // A helper whose file does not end with DB_NAME is closed and dropped, and the
                // recursive call builds a new one from the current context.
                mInstance.close();
                mInstance = null;
                return getInstance(context);
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate(db)");
        StringBuilder builder;
        //apps table
        builder = new StringBuilder();
        // user_id and app_id are required; the auth_*, removed and played flags default to 0;
        // play_at_time defaults to the insert time in Unix seconds.
        builder.append("CREATE TABLE IF NOT EXISTS ").append("apps").append("(")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("user_id").append(" VARCHAR NOT NULL,")
                .append("app_id").append(" VARCHAR NOT NULL,")
                .append("removed").append(" INTEGER DEFAULT 0,")
                .append("played").append(" INTEGER DEFAULT 0,")
                .append("extend").append(" VARCHAR ,")
                .append("auth_location").append(" INTEGER DEFAULT 0,")
                .append("auth_user_info").append(" INTEGER DEFAULT 0,")
                .append("auth_record").append(" INTEGER DEFAULT 0,")
                .append("auth_write_photos_album").append(" INTEGER DEFAULT 0,")
                .append("auth_camera").append(" INTEGER DEFAULT 0,")
                .append("auth_login").append(" INTEGER DEFAULT 0,")
                .append("reserve").append(" VARCHAR ,")
                .append("play_at_time").append(" INTEGER DEFAULT (strftime('%s','now')) ")
                .append(");");
        String createSql = builder.toString();
        db.execSQL(createSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs once, in order: upgrading from version 1 to 3 calls upgradeTo(db, 2) and
        // then upgradeTo(db, 3).
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            upgradeTo(db, i);
        }
    }

    private void upgradeTo(SQLiteDatabase db, int version) {

    }
}
